/*
 * Declares no methods; implementing it adds only the type.
 */
package com.quarato.ne.pretreat;

public interface ImageProcessInitializeInterface {
}
