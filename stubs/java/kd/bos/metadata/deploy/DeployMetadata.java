/**
 * Stand-in for the host platform's DeployMetadata: the content of a deploy file, a list of design
 * rows, read and written as DC-XML.
 */
package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.DCBinder;
import kd.bos.metadata.DesignMeta;

public class DeployMetadata {

    private static final DCBinder BINDER = new DCBinder();

    private List<DesignMeta> designMetas = new ArrayList<>();

    public static DCBinder getDCBinder() {
        return BINDER;
    }

    public List<DesignMeta> getDesignMetas() {
        return designMetas;
    }

    public void setDesignMetas(List<DesignMeta> designMetas) {
        this.designMetas = designMetas;
    }
}
