// Stand-in for MMKV's MMKVLogLevel (com.tencent.mmkv), with the one level the plug-in passes. The
// stand-in store writes no logs.
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelNone
}
