/*
 * Edits the phone and email addresses of a warning scheme's external receivers in two entry grids
 * and hands them back to the calling form. When the form opens, afterCreateNewData splits the JSON
 * receiver list passed in as a custom parameter by relation and writes one grid row per value. On
 * the OK button, click reads both grids back into a map keyed "phone" and "email", returns it to
 * the parent and closes the form.
 */
package kd.bos.designer.earlywarn.schedule;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiver;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 预警方案外部接收人插件.
 */
public class WarnSchemeExternalReceiverPlugin extends AbstractFormPlugin {

  private final static String PHONE_ENTRY = "phoneentryentity";
  private final static String PHONE_FIELD = "telephonefield";
  private final static String EMAIL_ENTRY = "emailentryentity";
  private final static String EMAIL_FIELD = "emailfield";
  private final static String BTN_OK = "btnok";

  @Override
  public void registerListener(EventObject e) {
    this.addClickListeners(BTN_OK);
  }

  @Override
  public void afterCreateNewData(EventObject e) {
    // Absent when the caller passes no receivers, in which case both grids are left as created.
    Object externalReceivers = getView().getFormShowParameter().getCustomParam("existed_external_receivers");
    if (null == externalReceivers) {
      return;
    }
    List<WarnMessageReceiver> receivers = SerializationUtils.fromJsonStringToList(externalReceivers.toString(), WarnMessageReceiver.class);
    List<String> phoneList = new ArrayList<>();
    List<String> emailList = new ArrayList<>();
    // Receivers whose relation is neither "phone" nor "email" are dropped, and the receiver id
    // carries the address itself.
    for (WarnMessageReceiver externalReceiver : receivers) {
      if (StringUtils.equals(externalReceiver.getRelation(), "phone")) {
        phoneList.add(externalReceiver.getId());
      } else if (StringUtils.equals(externalReceiver.getRelation(), "email")) {
        emailList.add(externalReceiver.getId());
      }
    }
    if (CollectionUtils.isNotEmpty(phoneList)) {
      // Only size-1 rows are added because the loop below writes indices 0 to size-1 and relies on
      // row 0 already existing; for three phones, two rows are added and rows 0, 1 and 2 are set.
      if (phoneList.size() > 1) {
        getModel().batchCreateNewEntryRow(PHONE_ENTRY, phoneList.size() - 1);
      }
      for (int i = 0; i < phoneList.size(); i++) {
        this.getModel().setValue(PHONE_FIELD, phoneList.get(i), i);
      }
    }
    if (CollectionUtils.isNotEmpty(emailList)) {
      if (emailList.size() > 1) {
        getModel().batchCreateNewEntryRow(EMAIL_ENTRY, emailList.size() - 1);
      }
      for (int i = 0; i < emailList.size(); i++) {
        this.getModel().setValue(EMAIL_FIELD, emailList.get(i), i);
      }
    }

  }

  @Override
  public void click(EventObject evt) {
    Control control = (Control) evt.getSource();
    String key = control.getKey();
    if (StringUtils.equals(BTN_OK, key)) {
      // A key is added only when at least one non-blank value exists, so the parent gets an empty
      // map when both grids are blank, and blank rows are never returned.
      Map<String, List<String>> collectData = new HashMap<>();
      DynamicObjectCollection phoneEntry = getModel().getEntryEntity(PHONE_ENTRY);
      if (CollectionUtils.isNotEmpty(phoneEntry)) {
        phoneEntry.forEach(phoneData -> {
          if (StringUtils.isNotBlank(phoneData.getString(PHONE_FIELD))) {
            collectData.computeIfAbsent("phone", k -> new ArrayList<>()).add(phoneData.getString(PHONE_FIELD));
          }
        });
      }
      DynamicObjectCollection emailEntry = getModel().getEntryEntity(EMAIL_ENTRY);
      if (CollectionUtils.isNotEmpty(emailEntry)) {
        emailEntry.forEach(emailData -> {
          if (StringUtils.isNotBlank(emailData.getString(EMAIL_FIELD))) {
            collectData.computeIfAbsent("email", k -> new ArrayList<>()).add(emailData.getString(EMAIL_FIELD));
          }
        });
      }
      getView().returnDataToParent(collectData);
      getView().close();
    }
  }
}
