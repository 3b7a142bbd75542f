package com.garlano.agcrossselling2.gcm;

import com.garlano.agcrossselling2.utils.AGCrossSelling2Logger;

/**
 * Stand-in for the registration with GCM, Google's push service, not to be had here: it logs the
 * registration it would make.
 */
public class AGCrossSelling2GCMManagerImp {

    public void register(String senderId) {
        AGCrossSelling2Logger.log("Would register for push messages with sender " + senderId);
    }
}
