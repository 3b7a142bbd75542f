package com.garlano.agcrossselling2.action;

import com.garlano.agcrossselling2.AGCrossSelling2Manager;

/**
 * Carries out the server's actions for the manager it is delegated to.
 */
public class AGCrossSelling2ActionManagerImp {

    private AGCrossSelling2Manager delegate;

    public void setDelegate(AGCrossSelling2Manager delegate) {
        this.delegate = delegate;
    }

}
