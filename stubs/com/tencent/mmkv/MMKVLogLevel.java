// Stand-in for Tencent MMKV's log levels: MMKV is served, but its native library cannot load on the JVM.
package com.tencent.mmkv;

public enum MMKVLogLevel {
   LevelDebug,
   LevelInfo,
   LevelWarning,
   LevelError,
   LevelNone
}
