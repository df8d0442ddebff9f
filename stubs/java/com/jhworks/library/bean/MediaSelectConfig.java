// Stand-in for ImageSelector's MediaSelectConfig (com.jhworks.library.bean): how the gallery picks: select mode 1 = several pictures (up to 9), any other = one; already chosen paths.
package com.jhworks.library.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaSelectConfig implements Serializable {
    public int selectMode;
    public ArrayList<String> originData;
    /** The stand-in is the device's gallery only: it has no camera tile. */
    public boolean showCamera;
    public boolean openCameraOnly;

    public MediaSelectConfig setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        return this;
    }

    public MediaSelectConfig setOriginData(ArrayList<String> originData) {
        this.originData = originData;
        return this;
    }

    public MediaSelectConfig setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public MediaSelectConfig setOpenCameraOnly(boolean openCameraOnly) {
        this.openCameraOnly = openCameraOnly;
        return this;
    }
}
