package com.garlano.agcrossselling2.userinfo;

/**
 * What the SDK knows of the user; nothing in this app asks it anything yet.
 */
public class AGCrossSelling2UserInfoImp {
}
