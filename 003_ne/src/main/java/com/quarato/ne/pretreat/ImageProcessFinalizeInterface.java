/*
 * Declares one doProcess step from a string list and object list to strings.
 */
package com.quarato.ne.pretreat;

import java.util.List;

public interface ImageProcessFinalizeInterface {
    public abstract List<String> doProcess(List<String> image2DList, List<Object> matrixList);
}
