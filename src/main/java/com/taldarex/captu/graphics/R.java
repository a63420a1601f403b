package com.taldarex.captu.graphics;

public final class R {
}
