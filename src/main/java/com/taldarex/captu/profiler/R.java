package com.taldarex.captu.profiler;

public final class R {}
