// Stand-in for the platform: the languages it serves.
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US, zh_TW
}
