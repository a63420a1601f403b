package com.taldarex.captu;

/**
 * Marker for the result types a capture is turned into, e.g. {@link FaceModel}. Captu registers
 * module and builder factories per model type.
 */
public interface Model {
}
