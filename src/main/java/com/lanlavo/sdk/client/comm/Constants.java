/*
 * Shared SDK constants; print density levels run from 0 (light) to 2 (dark).
 */
package com.lanlavo.sdk.client.comm;

public class Constants {

    /**
     * 浓淡
     */
    public final class Density {
        //浅
        public final static int Light = 0;
        //中
        public final static int Moderate = 1;
        //深
        public final static int Dark = 2;
    }
}
