/*
 * Update strategies with codes 0 to 3 returned by value(). The codes are stored explicitly, so
 * reordering the constants would not change them.
 */
package com.obvara;

import com.util.EnumValue;

/**
 * 更新策略
 */
public enum UpdateStrategy implements EnumValue {
    /**
     * 版本更新
     */
    UpdateVersion(0),
    /**
     * 直接覆盖最新版本
     */
    OverlayLatestVersion(1),
    /**
     * 重命名
     */
    Rename(2),
    /**
     * 跳过
     */
    Skip(3);

    UpdateStrategy(int value) {
        this.value = value;
    }

    private int value;

    @Override
    public int value() {
        return this.value;
    }
}
