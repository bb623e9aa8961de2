/**
 * Stand-in for the host platform's MetaCategory: the kind of a metadata object.
 */
package kd.bos.metadata.dao;

public enum MetaCategory {
    Entity
}
