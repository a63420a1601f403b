package com.taldarex.captu.jni;

public final class R {
}
