/*
 * Transfer task kinds, each with a fixed integer code from 1 to 3 returned by value(), so each
 * code is one more than its ordinal().
 */
package com.obvara;

import com.util.EnumValue;

/**
 * 迁移任务类别
 */
public enum TransferType implements EnumValue {
    /**
     * 创建文件
     */
    CreateFile(1),

    /**
     * 更新文件
     */
    UpdateFile(2),

    /**
     * 下载文件
     */
    DownloadFile(3);

    TransferType(int value) {
        this.value = value;
    }

    private int value;

    @Override
    public int value() {
        return this.value;
    }
}
