package com.soltetor.camera.constant;

/**
 * 类描述 SD卡
 */
public class SdFormatConstants {
    /**
     * 未知
     */
    public static final int FS_TYPE_UNKNOWN = 0;

    /**
     * FAT格式
     */
    public static final int FS_TYPE_VFAT = 1;

    /**
     * exFAT格式
     */
    public static final int FS_TYPE_EXFAT = 2;

    /**
     * NTFS格式
     */
    public static final int FS_TYPE_NTFS = 3;

    /**
     * ext2格式
     */
    public static final int FS_TYPE_EXT2 = 4;

    /**
     * ext3格式
     */
    public static final int FS_TYPE_EXT3 = 5;

    /**
     * ext4格式
     */
    public static final int FS_TYPE_EXT4 = 6;

}
