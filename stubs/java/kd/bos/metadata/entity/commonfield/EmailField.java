/**
 * Stand-in for the host platform's EmailField: an e-mail field of an entity.
 */
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class EmailField extends EntityItem<Object> {
}
