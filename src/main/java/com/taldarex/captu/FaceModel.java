/*
 * Face model contract that adds a quality query and an explicit close().
 */
package com.taldarex.captu;

public interface FaceModel extends Model {
    boolean isQualityOK();

    void close();
}
