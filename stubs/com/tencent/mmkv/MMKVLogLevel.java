// Stand-in for MMKV's MMKVLogLevel (com.tencent.mmkv). The stand-in store writes no logs, so the
// level is accepted and kept, nothing more.
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelDebug,
    LevelInfo,
    LevelWarning,
    LevelError,
    LevelNone
}
