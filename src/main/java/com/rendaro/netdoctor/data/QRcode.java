/*
 * Serializable pair of strings, a generation URL and a type, with plain accessors and no logic.
 */
package com.rendaro.netdoctor.data;

import java.io.Serializable;

public class QRcode implements Serializable {
    private String generateUrl;
    private String type;

    public String getGenerateUrl() {
        return generateUrl;
    }

    public void setGenerateUrl(String generateUrl) {
        this.generateUrl = generateUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
