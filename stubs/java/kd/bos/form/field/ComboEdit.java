package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's ComboEdit: a combo field's edit control with the choices it offers.
 */
public class ComboEdit extends FieldEdit {

    private List<ComboItem> comboItems = new ArrayList<>();

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }
}
