package com.garlano.agcrossselling2.state;

import com.garlano.agcrossselling2.attributesmatrix.AGCrossSelling2AttributesMatrixImp;

/**
 * The SDK's state, over its attributes.
 */
public class AGCrossSelling2State {

    private final AGCrossSelling2AttributesMatrixImp attributesMatrix;

    public AGCrossSelling2State(AGCrossSelling2AttributesMatrixImp attributesMatrix) {
        this.attributesMatrix = attributesMatrix;
    }
}
