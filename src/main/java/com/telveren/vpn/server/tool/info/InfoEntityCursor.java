/*
 * ObjectBox cursor that writes InfoEntity rows. put reads every field, gives each nullable string
 * or timestamp the property id 0 when it is null so the store skips it, and sends everything in
 * one collect call. It then writes the returned id back into the entity. The id constants must
 * stay equal to the property ids that InfoEntityInfo assigns, because both classes name the same
 * columns.
 */
package com.telveren.vpn.server.tool.info;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public final class InfoEntityCursor extends Cursor<InfoEntity> {
    public static final InfoEntityInfo.Properties idProperty = InfoEntityInfo.properties;
    public static final int nameId = 2;
    public static final int jsonId = 3;
    public static final int createTimeId = 4;
    public static final int retryId = 5;
    public static final int updateTimeId = 6;
    public static final int int1Id = 7;
    public static final int float1Id = 8;
    public static final int double1Id = 9;
    public static final int booleanId = 10;

    @Override
    public final long getId(InfoEntity entity) {
        return entity.id;
    }

    @Override
    public final long put(InfoEntity entity) {
        String infoName = entity.infoName;
        // A null name or JSON string is passed with id 0, so that slot is ignored rather than
        // stored.
        int __id1 = infoName != null ? nameId : 0;
        String infoJson = entity.infoJson;
        int __id2 = infoJson != null ? jsonId : 0;
        Long infoCreateTime = entity.infoCreateTime;
        // A null timestamp also gets id 0, and its value is sent as 0 so the Long is never unboxed
        // while null.
        int __id3 = (infoCreateTime != null) ? createTimeId : 0;
        Long infoUpdateTime = entity.infoUpdateTime;
        int __id4 = (infoUpdateTime != null) ? updateTimeId : 0;
        int __retry = entity.infoRetry;
        int __int_1 = entity.infoInt1;
        boolean __boolean = entity.infoBoolean;
        float __float_1 = entity.infoFloat1;
        double __double_1 = entity.infoDouble1;
        long id = entity.id;

        // The boolean goes in as 1 or 0. The returned id is stored in entity.id, so the caller
        // sees the id the store actually used.
        entity.id = collect313311(cursor, id, 3,
                __id1, infoName, __id2, infoJson, 0, null, 0, null,
                __id3, __id3 != 0 ? infoCreateTime : 0, __id4, __id4 != 0 ? infoUpdateTime : 0,
                retryId, __retry, int1Id, __int_1,
                booleanId, __boolean ? 1 : 0, 0, 0,
                float1Id, __float_1, double1Id, __double_1
        );

        return entity.id;
    }

    public InfoEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, InfoEntityInfo.entityInfo, boxStore);
    }

    public static final class CursorFactory {
    }

}
