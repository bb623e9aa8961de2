/*
 * Edits a warning message made of a free-text head, a two-row column table and a free-text end,
 * then returns it as a MessageContent. In the table, row 0 holds column titles and row 1 holds
 * data fields. Its text columns form a fixed pool: the ones in use are shown and the rest hidden.
 * The two ordered key lists are kept as JSON in the page cache, and every handler reads them,
 * changes them and writes them back. A grid cell click records the focused column, which insert
 * and delete use as their position. A click on the parameter tree writes that node id into the
 * last focused head, end or data cell.
 */
package kd.bos.designer.earlywarn.schedule;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.entity.earlywarn.warnschedule.MessageContent;
import kd.bos.entity.earlywarn.warnschedule.MessageTableColumn;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.FireFocusEvent;
import kd.bos.form.control.events.InputFocusListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextAreaEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.DBServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 预警方案消息编辑插件.
 */
public class WarnSchemeMessageEditPlugin extends AbstractFormPlugin implements TreeNodeClickListener, IConfirmCallBack, CellClickListener, InputFocusListener {

  private static final String TREE_VIEW = "tree_view";

  private static final String MESSAGE_HEAD = "message_head";
  private static final String BTN_INSERT_COL = "insertcol";
  private static final String BTN_DELETE_COL = "deletecol";
  private static final String MESSAGE_TABLE = "message_table";
  private static final String MESSAGE_END = "message_end";
  private static final String FIXED_FIELD = "fixedfield";
  private static final String PARAM_TEXT = "param_text";
  private static final String PARAM_TREE = "param_tree";
  private static final String LEFT_BRACKET = "{";
  private static final String RIGHT_BRACKET = "}";
  /**
   * Page-cache keys for the JSON lists of hidden and shown column keys, each in grid order; a
   * column moves between the two lists but is never put in both.
   */
  private static final String CURRENT_HIDE_FIELDS = "currentHideFields";
  private static final String CURRENT_SHOW_FIELDS = "currentShowFields";
  /**
   * CURRENT_FOCUS_COL is set only by grid cell clicks and drives column insert and delete, while
   * FOCUS_FIELD is also set when the head or end box gains focus and tells treeNodeClick where to
   * write.
   */
  private static final String CURRENT_FOCUS_COL = "currentFocusCol";
  private static final String FOCUS_FIELD = "focusFieldKey";
  private static final String BTN_OK = "btnok";

  @Override
  public void initialize() {
    super.initialize();
    TextEdit messageHead = this.getControl(MESSAGE_HEAD);
    // The head and end boxes report focus so that a later tree click can append a parameter to
    // them.
    messageHead.addInputFocusListener(this);
    TextEdit messageEnd = this.getControl(MESSAGE_END);
    messageEnd.addInputFocusListener(this);
  }

  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    this.addClickListeners(BTN_INSERT_COL, BTN_DELETE_COL, BTN_OK);
    TreeView treeView = this.getView().getControl(TREE_VIEW);
    treeView.addTreeNodeClickListener(this);
    EntryGrid entryGrid = this.getView().getControl(MESSAGE_TABLE);
    entryGrid.addCellClickListener(this);
  }

  @Override
  public void afterCreateNewData(EventObject e) {
    // Row 0 is labelled as the title row and row 1 as the data row; returnDataToParent and the
    // column moves read these two rows by index 0 and 1.
    this.getModel().setValue(FIXED_FIELD, ResManager.loadKDString("标题行", "WarnSchemeMessageEditPlugin_0", "bos-earlywarn", new Object[0]), 0);
    this.getModel().setValue(FIXED_FIELD, ResManager.loadKDString("数据行", "WarnSchemeMessageEditPlugin_1", "bos-earlywarn", new Object[0]), 1);
    EntryGrid entryGrid = this.getControl(MESSAGE_TABLE);
    List<FieldEdit> fieldEdits = entryGrid.getFieldEdits();
    List<String> fields = new LinkedList<>();
    for (FieldEdit fieldEdit : fieldEdits) {
      String fieldKey = fieldEdit.getKey();
      // Only text columns other than the label column join the pool, and their data-row cell is
      // disabled so it is filled only through the parameter tree.
      if (StringUtils.equals(FIXED_FIELD, fieldKey) || !(fieldEdit instanceof TextEdit)) {
        continue;
      }
      this.getView().setEnable(Boolean.FALSE, 1, fieldKey);
      fields.add(fieldKey);
    }
    TreeNode root = getTreeNode();
    if (null != root) {
      root.setIsOpened(true);
      TreeView treeView = this.getView().getControl(TREE_VIEW);
      treeView.addNode(root);
    }
    initMessageField(fields);
  }

  private void initMessageField(List<String> fields) {
    // param_text is read as a JSON MessageContent; if parsing or any later step throws, the whole
    // text is kept as the head and the first five pool columns are shown empty.
    String text = (String) getView().getFormShowParameter().getCustomParam(PARAM_TEXT);
    try {
      MessageContent messageContent = SerializationUtils.fromJsonString(text, MessageContent.class);
      this.getModel().setValue(MESSAGE_HEAD, messageContent.getMessageHead());
      List<MessageTableColumn> messageTable = messageContent.getTableColumns();
      initEntryField(fields, messageTable);
      this.getModel().setValue(MESSAGE_END, messageContent.getMessageEnd());
    } catch (Exception e) {
      this.getModel().setValue(MESSAGE_HEAD, text);
      initEntryField(fields, new ArrayList<>());
    }
  }

  private void initEntryField(List<String> fields, List<MessageTableColumn> messageTable) {
    if (messageTable == null) {
      messageTable = new ArrayList<>();
    }
    // At least five columns are shown, more when the saved table has more. With three saved
    // columns and eight pool columns, showIndex starts at 4, so columns 0-4 are shown (0-2 filled)
    // and 5-7 are hidden. Saved columns beyond the pool size are dropped.
    int showIndex = Math.max(5, messageTable.size()) - 1;
    Iterator<String> iterator = fields.iterator();
    int index = 0;
    List<String> showFields = new LinkedList<>();
    while (iterator.hasNext()) {
      String field = iterator.next();
      if (showIndex >= 0) {
        if (index < messageTable.size()) {
          MessageTableColumn tableColumn = messageTable.get(index);
          getModel().setValue(field, tableColumn.getTitle(), 0);
          getModel().setValue(field, tableColumn.getField(), 1);
          index++;
        }
        showFields.add(field);
        // Removing shown keys leaves fields holding just the hidden keys, and that is what gets
        // cached as the hide list.
        iterator.remove();
      } else {
        this.getView().setVisible(Boolean.FALSE, field);
      }
      showIndex--;
    }
    cacheCurrentHideFields(fields);
    cacheCurrentShowFields(showFields);
  }

  /**
   * Returns null when no tree JSON is passed, in which case the tree stays empty.
   */
  private TreeNode getTreeNode() {
    FormShowParameter param = getView().getFormShowParameter();
    String json = (String) param.getCustomParam(PARAM_TREE);
    if (StringKit.isNotBlank(json)) {
      return SerializationUtils.fromJsonString(json, TreeNode.class);
    }
    return null;
  }

  @Override
  public void click(EventObject evt) {
    super.click(evt);
    Control control = (Control) evt.getSource();
    String key = control.getKey();
    if (StringUtils.equals(BTN_INSERT_COL, key)) {
      List<String> currentHideFields = getCurrentHideFields();
      if (CollectionUtils.isEmpty(currentHideFields)) {
        this.getView().showTipNotification(ResManager.loadKDString("已到最大展示列数。", "WarnSchemeMessageEditPlugin_2", "bos-earlywarn", new Object[0]));
        return;
      }
      String currentFocusCol = getCurrentFocusCol();
      List<String> currentShowFields = getCurrentShowFields();
      // With no focused column, the new column is simply appended.
      if (StringUtils.isBlank(currentFocusCol)) {
        insertColAtEnd(currentHideFields, currentShowFields);
        return;
      }
      // The new column goes right after the focused one: the next hidden column is appended, then
      // the values from startIndex onward shift one place right, leaving startIndex empty. If the
      // focused key is not shown, indexOf gives -1 and the empty column opens at the front.
      int startIndex = currentShowFields.indexOf(currentFocusCol) + 1;
      insertColAtEnd(currentHideFields, currentShowFields);
      moveBackColData(startIndex, currentShowFields);
    } else if (StringUtils.equals(BTN_DELETE_COL, key)) {
      List<String> currentShowFields = getCurrentShowFields();
      if (CollectionUtils.isEmpty(currentShowFields)) {
        this.getView().showTipNotification(ResManager.loadKDString("全部列已删除。", "WarnSchemeMessageEditPlugin_3", "bos-earlywarn", new Object[0]));
        return;
      }
      String currentFocusCol = getCurrentFocusCol();
      List<String> currentHideFields = getCurrentHideFields();
      if (StringUtils.isBlank(currentFocusCol)) {
        hideColAtEnd(currentHideFields, currentShowFields);
        return;
      }
      // The focused column's values are removed by shifting later columns left and hiding the last
      // one; a focused key that is no longer shown, such as one just hidden, makes delete do
      // nothing.
      int hideCol = currentShowFields.indexOf(currentFocusCol);
      if (hideCol >= 0) {
        moveForwardColData(hideCol, currentHideFields, currentShowFields);
      }
    } else if (StringUtils.equals(BTN_OK, key)) {
      returnDataToParent();
    }
  }

  /**
   * Reads the head, the end and the shown columns in order into a MessageContent. A column with
   * both title and data blank is skipped, and each kept column gets a freshly generated id on
   * every save. With no shown columns, the table list is never set.
   */
  private void returnDataToParent() {
    MessageContent messageContent = new MessageContent();
    messageContent.setMessageHead((String) getModel().getValue(MESSAGE_HEAD));
    messageContent.setMessageEnd((String) getModel().getValue(MESSAGE_END));
    DynamicObjectCollection entryEntity = getModel().getEntryEntity(MESSAGE_TABLE);
    DynamicObject titleRow = entryEntity.get(0);
    DynamicObject dataRow = entryEntity.get(1);
    List<String> currentShowFields = getCurrentShowFields();
    if (CollectionUtils.isEmpty(currentShowFields)) {
      getView().returnDataToParent(messageContent);
      getView().close();
      return;
    }
    List<MessageTableColumn> messageTable = new LinkedList<>();
    for (String field : currentShowFields) {
      String title = titleRow.getString(field);
      String data = dataRow.getString(field);
      if (StringUtils.isBlank(title) && StringUtils.isBlank(data)) {
        continue;
      }
      MessageTableColumn tableColumn = new MessageTableColumn();
      tableColumn.setId(DBServiceHelper.genStringId());
      tableColumn.setField(data);
      tableColumn.setTitle(title);
      messageTable.add(tableColumn);
    }
    messageContent.setTableColumns(messageTable);
    getView().returnDataToParent(messageContent);
    getView().close();
  }

  /**
   * Removes the column at hideCol. The last shown column's values are saved before hideColAtEnd
   * clears it, then each column from the new end back to hideCol takes its right neighbour's
   * values. For example, with shown a,b,c,d and hideCol 1, d is hidden, c gets d's values and b
   * gets c's, leaving the contents of a,c,d.
   */
  private void moveForwardColData(int hideCol, List<String> currentHideFields, List<String> currentShowFields) {
    String lastField = currentShowFields.get(currentShowFields.size() - 1);
    DynamicObjectCollection messageTable = getModel().getEntryEntity(MESSAGE_TABLE);
    DynamicObject titleRow = messageTable.get(0);
    DynamicObject dataRow = messageTable.get(1);
    String lastTitle = titleRow.getString(lastField);
    String lastData = dataRow.getString(lastField);
    hideColAtEnd(currentHideFields, currentShowFields);
    for (int i = currentShowFields.size() - 1; i >= hideCol; i--) {
      String curCol = currentShowFields.get(i);
      String tempTitle = titleRow.getString(curCol);
      String tempData = dataRow.getString(curCol);
      getModel().setValue(curCol, lastTitle, 0);
      getModel().setValue(curCol, lastData, 1);
      lastTitle = tempTitle;
      lastData = tempData;
    }
  }

  /**
   * The hidden column is cleared so it reappears empty, and it goes to the front of the hide list
   * so the next insert reuses it first, keeping the pool order.
   */
  private void hideColAtEnd(List<String> currentHideFields, List<String> currentShowFields) {
    String lastHideField = currentShowFields.get(currentShowFields.size() - 1);
    this.getView().setVisible(Boolean.FALSE, lastHideField);
    clearFieldCol(lastHideField);
    currentShowFields.remove(lastHideField);
    currentHideFields.add(0, lastHideField);
    cacheCurrentShowFields(currentShowFields);
    cacheCurrentHideFields(currentHideFields);
  }

  /**
   * Opens an empty slot at startIndex by shifting values right, carrying the previous column's
   * values forward in preTitle and preData. The last column's old values are overwritten, and
   * insert has just appended that column empty. For example, with shown a,b,c,d (d new) and
   * startIndex 2, d gets c's values and c is cleared.
   */
  private void moveBackColData(int startIndex, List<String> currentShowFields) {
    if (CollectionUtils.isEmpty(currentShowFields)) {
      return;
    }
    DynamicObjectCollection messageTable = getModel().getEntryEntity(MESSAGE_TABLE);
    DynamicObject titleRow = messageTable.get(0);
    DynamicObject dataRow = messageTable.get(1);
    String startField = currentShowFields.get(startIndex);
    String preTitle = titleRow.getString(startField);
    String preData = dataRow.getString(startField);
    for (int i = startIndex; i < currentShowFields.size() - 1; i++) {
      String nextCol = currentShowFields.get(i + 1);
      String tempTitle = titleRow.getString(nextCol);
      String tempData = dataRow.getString(nextCol);
      getModel().setValue(nextCol, preTitle, 0);
      getModel().setValue(nextCol, preData, 1);
      preTitle = tempTitle;
      preData = tempData;
    }
    clearFieldCol(startField);
  }

  private void clearFieldCol(String field) {
    getModel().setValue(field, "", 0);
    getModel().setValue(field, "", 1);
  }

  /**
   * The caller must ensure the hide list is non-empty; the first hidden key is shown and appended
   * to the shown list, then both lists are cached again.
   */
  private void insertColAtEnd(List<String> currentHideFields, List<String> currentShowFields) {
    String nextShowField = currentHideFields.get(0);
    this.getView().setVisible(Boolean.TRUE, nextShowField);
    currentHideFields.remove(0);
    currentShowFields.add(nextShowField);
    cacheCurrentHideFields(currentHideFields);
    cacheCurrentShowFields(currentShowFields);
  }

  /**
   * An empty list is returned when nothing is cached yet, so callers can change it and cache it
   * again.
   */
  private List<String> getCurrentHideFields() {
    String hideFields = this.getPageCache().get(CURRENT_HIDE_FIELDS);
    if (StringUtils.isBlank(hideFields)) {
      return new LinkedList<>();
    }
    return SerializationUtils.fromJsonStringToList(hideFields, String.class);
  }

  private void cacheCurrentHideFields(List<String> hideFields) {
    this.getPageCache().put(CURRENT_HIDE_FIELDS, SerializationUtils.toJsonString(hideFields));
  }

  private void cacheCurrentShowFields(List<String> showFields) {
    this.getPageCache().put(CURRENT_SHOW_FIELDS, SerializationUtils.toJsonString(showFields));
  }

  private List<String> getCurrentShowFields() {
    String showFields = this.getPageCache().get(CURRENT_SHOW_FIELDS);
    if (StringUtils.isBlank(showFields)) {
      return new LinkedList<>();
    }
    return SerializationUtils.fromJsonStringToList(showFields, String.class);
  }

  @Override
  public void cellClick(CellClickEvent cellClickEvent) {
    // Any clicked column, including the label column, becomes both the focus for column moves and
    // the target of tree clicks.
    String fieldKey = cellClickEvent.getFieldKey();
    cacheCurrentFocusCol(fieldKey);
    this.getView().getPageCache().put(FOCUS_FIELD, fieldKey);

  }

  @Override
  public void cellDoubleClick(CellClickEvent cellClickEvent) {
    String fieldKey = cellClickEvent.getFieldKey();
    cacheCurrentFocusCol(fieldKey);
    this.getView().getPageCache().put(FOCUS_FIELD, fieldKey);
  }

  private void cacheCurrentFocusCol(String fieldKey) {
    this.getPageCache().put(CURRENT_FOCUS_COL, fieldKey);
  }

  private String getCurrentFocusCol() {
    return this.getPageCache().get(CURRENT_FOCUS_COL);
  }

  @Override
  public void treeNodeClick(TreeNodeEvent evt) {
    Object nodeId = evt.getNodeId();
    // Blank node ids are ignored.
    if (StringUtils.isBlank(nodeId)) {
      return;
    }
    String fieldKey = this.getView().getPageCache().get(FOCUS_FIELD);
    if (StringUtils.isBlank(fieldKey)) {
      this.getView().showTipNotification(ResManager.loadKDString("请选中字段。", "WarnSchemeMessageEditPlugin_4", "bos-earlywarn", new Object[0]));
      return;
    }
    // Head and end take the parameter as a {nodeId} placeholder appended to their text; for
    // example, head "Total: " and node amount give "Total: {amount}". A grid column instead has
    // its data row replaced by the bare node id.
    if (StringUtils.equals(MESSAGE_HEAD, fieldKey) || StringUtils.equals(MESSAGE_END, fieldKey)) {
      String text = LEFT_BRACKET + nodeId + RIGHT_BRACKET;
      Object value = this.getModel().getValue(fieldKey);
      this.getModel().setValue(fieldKey, (value == null ? "" : value) + text);
      return;
    }
    this.getModel().setValue(fieldKey, nodeId, 1);
  }

  @Override
  public void inputFocus(FireFocusEvent e) {
    // Only the head and end boxes register this listener, and the key is stored only when
    // isFireFocus() returns false.
    TextAreaEdit textAreaEdit = (TextAreaEdit) e.getSource();
    if (!textAreaEdit.isFireFocus()) {
      this.getView().getPageCache().put(FOCUS_FIELD, textAreaEdit.getKey());
    }
  }
}
