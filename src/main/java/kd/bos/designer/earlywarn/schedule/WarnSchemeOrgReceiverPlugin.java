/*
 * Edits the organisation receivers of a warning scheme as entry rows of organisation,
 * sub-organisation option and scope, and returns them to the calling form. afterCreateNewData
 * fills rows from the receivers passed in as JSON, and the organisation picker hides organisations
 * already chosen in the grid. The OK button returns each complete row as a
 * WarnScheduleOrgReceiver, while the clear button empties the grid.
 */
package kd.bos.designer.earlywarn.schedule;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnScheduleOrgReceiver;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 预警方案组织接收人插件.
 */
public class WarnSchemeOrgReceiverPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

  private final static String ORG_ENTRY = "orgentry";
  private final static String FIELD_ADMIN_ORG = "adminorg";
  private final static String FIELD_SUB_ORG = "suborg";
  private final static String FIELD_SCOPE = "scope";
  private final static String BTN_OK = "btnok";
  private final static String BTN_CLEAR = "buttonclear";

  @Override
  public void registerListener(EventObject e) {
    this.addClickListeners(BTN_OK,BTN_CLEAR);
    BasedataEdit fieldEdit = this.getView().getControl(FIELD_ADMIN_ORG);
    fieldEdit.addBeforeF7SelectListener(this);
  }

  @Override
  public void afterCreateNewData(EventObject e) {
    FormShowParameter parameter = getView().getFormShowParameter();
    Object orgReceivers = parameter.getCustomParam("existed_org_receivers");
    // A missing parameter or an empty list leaves the grid as created.
    if (orgReceivers == null) {
      return;
    }
    List<WarnScheduleOrgReceiver> receivers = SerializationUtils.fromJsonStringToList(orgReceivers.toString(), WarnScheduleOrgReceiver.class);
    if (CollectionUtils.isEmpty(receivers)) {
      return;
    }
    // One row fewer than the receiver count is added, since the loop writes rows 0 to size-1 and
    // relies on row 0 already existing.
    if (receivers.size() > 1) {
      this.getModel().batchCreateNewEntryRow(ORG_ENTRY, receivers.size() - 1);
    }
    for (int i = 0; i < receivers.size(); i++) {
      WarnScheduleOrgReceiver receiver = receivers.get(i);
      // pkId fills the organisation field and includeType the sub-organisation field, the same
      // fields click reads back.
      this.getModel().setValue(FIELD_ADMIN_ORG, receiver.getPkId(), i);
      this.getModel().setValue(FIELD_SUB_ORG, receiver.getIncludeType(), i);
      this.getModel().setValue(FIELD_SCOPE, receiver.getScope(), i);
    }
  }

  @Override
  public void beforeF7Select(BeforeF7SelectEvent evt) {
    DynamicObjectCollection entryEntity = getModel().getEntryEntity(ORG_ENTRY);
    if (CollectionUtils.isEmpty(entryEntity)) {
      return;
    }
    // Every organisation already in any row is excluded from the picker, so one organisation
    // cannot be chosen twice; this includes the row being edited, so its current value is not
    // offered again.
    List<Object> selectedPkIds = new ArrayList<>();
    for (DynamicObject dynamicObject : entryEntity) {
      DynamicObject adminOrg = dynamicObject.getDynamicObject(FIELD_ADMIN_ORG);
      if (null == adminOrg) {
        continue;
      }
      selectedPkIds.add(adminOrg.getPkValue());
    }
    evt.addCustomQFilter(new QFilter("id", "not in", selectedPkIds));
  }

  @Override
  public void click(EventObject evt) {
    Control control = (Control) evt.getSource();
    String key = control.getKey();
    if (StringUtils.equals(BTN_OK, key)) {
      DynamicObjectCollection collection = this.getModel().getEntryEntity(ORG_ENTRY);
      List<WarnScheduleOrgReceiver> receivers = new ArrayList<>();
      if (CollectionUtils.isNotEmpty(collection)) {
        for (DynamicObject dynamicObject : collection) {
          DynamicObject adminOrg = dynamicObject.getDynamicObject(FIELD_ADMIN_ORG);
          String subOrg = dynamicObject.getString(FIELD_SUB_ORG);
          String scope = dynamicObject.getString(FIELD_SCOPE);
          // Incomplete rows are skipped rather than rejected, so the parent may get an empty list;
          // the organisation's name is passed along with its id.
          if (adminOrg == null || StringUtils.isBlank(subOrg) || StringUtils.isBlank(scope)) {
            continue;
          }
          receivers.add(new WarnScheduleOrgReceiver(adminOrg.getPkValue().toString(), subOrg, scope, adminOrg.getString("name")));
        }
      }
      this.getView().returnDataToParent(receivers);
      this.getView().close();
    } else if (StringUtils.equals(BTN_CLEAR, key)) {
      // Removes all rows; nothing reaches the parent until OK is clicked.
      this.getModel().deleteEntryData(ORG_ENTRY);
    }
  }
}
