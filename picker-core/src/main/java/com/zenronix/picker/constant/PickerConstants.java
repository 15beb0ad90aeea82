/*
 * String keys and Integer codes shared by the picker for document id, sync flag, paging, batching
 * and sync-record status.
 */
package com.zenronix.picker.constant;

public class PickerConstants {
    /**
     * 文档id字段
     */
     public static final String DOCUMENT_ID = "DOCUMENT_ID";

    /**
     * 同步状态，0：未同步 1：已同步
     */
     public static final String SYNC_FLAG = "syncFlag";

     /**
      * Unsynced value of syncFlag; these are boxed Integers, so compare them with equals rather
      * than ==.
      */
     public static final Integer SYNC_FLAG_NO = 0;

    /**
     * 分号
     */
     public static final String SEMICOLON = ";";

    /**
     * 单页起始下标
     */
     public static final String PICKER_PAGE_START = "PICKER_PAGE_START";

     /**
     * 单页限制条数
     */
     public static final String LIMIT = "LIMIT";

     /**
     * 分批同步标志
     */
     public static final Integer BATCH_FLAG = 1;

     /**
     * 同步记录状态，1：成功 0：失败
     */
     public static final Integer RECORD_STATUS_SUCCESS = 1;

     /**
      * Failure code that pairs with RECORD_STATUS_SUCCESS.
      */
     public static final Integer RECORD_STATUS_FAIL = 0;
}
