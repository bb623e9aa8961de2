/**
 * Stand-in for the host platform's TelephoneField: a mobile phone field of an entity.
 */
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class TelephoneField extends EntityItem<Object> {
}
