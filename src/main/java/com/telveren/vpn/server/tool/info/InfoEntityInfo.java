/*
 * Entity metadata for InfoEntity, built once in a static initializer. Ten Property objects with
 * ids 1 to 10 are created in field order, and the retry property is also exposed on its own as
 * retryProperty. entityInfo has to exist before any Property is built, because each Property takes
 * it as its owner. The ids here have to match the column constants in InfoEntityCursor.
 */
package com.telveren.vpn.server.tool.info;

import ia.EntityInfo;
import ia.Property;

public final class InfoEntityInfo implements EntityInfo<InfoEntity> {

    public static final InfoEntityInfo.Properties properties;
    public static final InfoEntityInfo entityInfo;
    public static final Property<InfoEntity> retryProperty;
    public static final Property<InfoEntity>[] allProperties;

    static {
        new InfoEntityCursor.CursorFactory();
        properties = new Properties();
        entityInfo = new InfoEntityInfo();
        Property<InfoEntity> id = new Property<>(entityInfo, 1, "id", "id");
        Property<InfoEntity> infoName = new Property<>(entityInfo, 2, "infoName", "infoName");
        Property<InfoEntity> infoJson = new Property<>(entityInfo, 3, "infoJson", "infoJson");
        Property<InfoEntity> infoCreateTime = new Property<>(entityInfo, 4, "infoCreateTime", "infoCreateTime");
        retryProperty = new Property<>(entityInfo, 5, "infoRetry", "infoRetry");
        // The array order follows the property ids, so index i holds id i+1. For example,
        // allProperties[4] is retryProperty with id 5.
        allProperties = new Property[]{id, infoName, infoJson, infoCreateTime, retryProperty,
                new Property<>(entityInfo, 6, "infoUpdateTime", "infoUpdateTime"),
                new Property<>(entityInfo, 7, "infoInt1", "infoInt1"),
                new Property<>(entityInfo, 8, "infoFloat1", "infoFloat1"),
                new Property<>(entityInfo, 9, "infoDouble1", "infoDouble1"),
                new Property<>(entityInfo, 10, "infoBoolean", "infoBoolean")};
    }

    @Override
    public final void A() {
    }

    @Override
    public final void k() {
    }

    @Override
    public final void u() {
    }

    @Override
    public final void w() {
    }

    @Override
    public final void z() {
    }

    public static final class Properties {
    }
}
