/*
 * Persistent ObjectBox record holding a name, a JSON payload, creation and update timestamps set
 * when the object is built, a retry counter, and spare numeric and boolean slots.
 */
package com.telveren.vpn.server.tool.info;

import io.objectbox.annotation.Entity;

@Entity
public class InfoEntity {

    public long id;

    public String infoName;

    public String infoJson;

    public Long infoCreateTime = System.currentTimeMillis();
    public int infoRetry = 0;
    public Long infoUpdateTime = System.currentTimeMillis();
    public int infoInt1 = 0;
    public float infoFloat1 = 0;
    public double infoDouble1 = 0;
    public boolean infoBoolean = false;
}
