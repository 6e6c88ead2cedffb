/*
 * Carries a folder strategy's version settings as a mutable bean: fields default to false or zero,
 * and each setter stores its value without checks.
 */
package com.obvara;

/**
 * 策略中的版本配置数据
 */
public class FolderVersionStrategy {

    private boolean needApprove;
    /**
     * A raw integer code. Nothing here maps it to an enum or limits its range.
     */
    private int versionType;
    /**
     * Counts are stored as given, so zero or negative values pass through unchanged.
     */
    private int mainVersionCount;
    private int subVersionCount;
    private boolean strategyEnableMetaVer;
    /**
     * Also a raw integer code, read and written without interpretation.
     */
    private int overlayStrategy;

    /**
     * 是否需要审批
     * @return
     */
    public boolean isNeedApprove() {
        return needApprove;
    }

    /**
     * 是否需要审批
     * @param needApprove
     */
    public void setNeedApprove(boolean needApprove) {
        this.needApprove = needApprove;
    }

    /**
     * 版本类型
     * @return
     */
    public int getVersionType() {
        return versionType;
    }

    /**
     * 版本类型
     * @param versionType
     */
    public void setVersionType(int versionType) {
        this.versionType = versionType;
    }

    public int getMainVersionCount() {
        return mainVersionCount;
    }

    public void setMainVersionCount(int mainVersionCount) {
        this.mainVersionCount = mainVersionCount;
    }

    public int getSubVersionCount() {
        return subVersionCount;
    }

    public void setSubVersionCount(int subVersionCount) {
        this.subVersionCount = subVersionCount;
    }

    public boolean isStrategyEnableMetaVer() {
        return strategyEnableMetaVer;
    }

    public void setStrategyEnableMetaVer(boolean strategyEnableMetaVer) {
        this.strategyEnableMetaVer = strategyEnableMetaVer;
    }

    public int getOverlayStrategy() {
        return overlayStrategy;
    }

    public void setOverlayStrategy(int overlayStrategy) {
        this.overlayStrategy = overlayStrategy;
    }

}
