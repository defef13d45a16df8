/*
 * Startup reply data; only the version section's int enforce field is mapped from it.
 */
package com.belrerix.ebook.bean;

public class InitBean {
    private VersiondataBean versiondata;

    public VersiondataBean getVersiondata() {
        return versiondata;
    }

    public static class VersiondataBean {
        private int enforce;

        public int getEnforce() {
            return enforce;
        }
    }
}
