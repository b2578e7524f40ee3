/*
 * Wraps a nested Qiniu object in res; Qiniu holds three strings, an upload token, a bucket name
 * and a file key, each with plain accessors.
 */
package com.valvaria.yese.model;

import java.io.Serializable;

import netlib.model.BaseModel;

public class QiNiuTokenModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = -4702813501179608659L;
    private Qiniu res;

    public Qiniu getRes() {
        return res;
    }

    public void setRes(Qiniu res) {
        this.res = res;
    }

    /**
     * Static nested class, so it can be created and serialized on its own without an outer
     * QiNiuTokenModel; it has its own serialVersionUID.
     */
    public static class Qiniu implements Serializable{
        private static final long serialVersionUID = 706567254363155158L;
        /**
         * Stored as received, with no expiry or format check here.
         */
        private String uptoken;
        private String bucket_name;
        private String file_key;

        public String getBucket_name() {
            return bucket_name;
        }

        public void setBucket_name(String bucket_name) {
            this.bucket_name = bucket_name;
        }

        public String getUptoken() {
            return uptoken;
        }

        public void setUptoken(String uptoken) {
            this.uptoken = uptoken;
        }

        public String getFile_key() {
            return file_key;
        }

        public void setFile_key(String file_key) {
            this.file_key = file_key;
        }
    }
}
