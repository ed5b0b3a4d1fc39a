/*
 * Carries a single updateContent string, given to the only constructor and replaceable through the
 * setter; being Serializable, it can be passed as an Intent or Bundle extra.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

public class UpdateVersion implements Serializable {

    String updateContent;

    public UpdateVersion(String updateContent) {
        this.updateContent = updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getUpdateContent() {
        return updateContent;
    }
}
