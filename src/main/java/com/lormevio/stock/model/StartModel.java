/*
 * Holds start-up settings as one nested StartupParameter object: two platform jump paths, a header
 * background string and an integer type, each reached through plain getters and setters with no
 * checks.
 */
package com.lormevio.stock.model;

public class StartModel {

    /**
     * Null until setStartupParameter is called, so code reading the nested values must handle a
     * null parameter.
     */
    private StartupParameter startupParameter;


    public StartupParameter getStartupParameter() {
        return startupParameter;
    }

    public void setStartupParameter(StartupParameter startupParameter) {
        this.startupParameter = startupParameter;
    }

    public static class StartupParameter {
        /**
         * androidJumpHerf : andriod跳转路径
         * iosJumpHerf : ios跳转路径
         */

        private String androidJumpHerf;
        private String iosJumpHerf;
        private String homeheaderbg;
        /**
         * Defaults to 0 when never set, since the field has no initializer.
         */
        private int type;


        public String getAndroidJumpHerf() {
            return androidJumpHerf;
        }

        public void setAndroidJumpHerf(String androidJumpHerf) {
            this.androidJumpHerf = androidJumpHerf;
        }

        public String getIosJumpHerf() {
            return iosJumpHerf;
        }

        public void setIosJumpHerf(String iosJumpHerf) {
            this.iosJumpHerf = iosJumpHerf;
        }

        public String getHomeheaderbg() {
            return homeheaderbg;
        }

        public void setHomeheaderbg(String homeheaderbg) {
            this.homeheaderbg = homeheaderbg;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }


}
