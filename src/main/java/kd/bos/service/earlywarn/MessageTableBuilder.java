package kd.bos.service.earlywarn;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.earlywarn.warnschedule.MessageTableColumn;
import kd.bos.service.earlywarn.impl.DefaultWarnMessageHandler;

/**
 * 合并消息的Html表格
 *
 * One header cell per configured column (its title), then one table row per data row, each cell
 * holding the values of the column's field joined by "，". The first cell of a row links to the
 * row's page of the data source. Rows are added only while the whole table, closing tag included,
 * stays within the given length; when rows are left out, a last row "..." says so (if it fits).
 */
public class MessageTableBuilder {

    private static final String TABLE_START = "<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse\">";
    private static final String TABLE_END = "</table>";
    private static final String PK_ID = "pkid";

    private final List<MessageTableColumn> columns;

    private final List<Map<String, List<String>>> rows;

    private final String dataSourceId;

    private final int maxLength;

    /**
     * @param columns      表格列
     * @param rows         行数据，key：列字段，value：字段值；"pkid"为行数据主键
     * @param dataSourceId 数据源，用于行链接
     * @param maxLength    表格可用的最大长度
     */
    public MessageTableBuilder(List<MessageTableColumn> columns, List<Map<String, List<String>>> rows,
            String dataSourceId, int maxLength) {
        this.columns = columns;
        this.rows = rows;
        this.dataSourceId = dataSourceId;
        this.maxLength = maxLength;
    }

    /**
     * 生成表格
     *
     * @return Html表格，可用长度不足以放下表头时为空
     */
    public String build() {
        StringBuilder table = new StringBuilder(TABLE_START).append("<tr>");
        for (MessageTableColumn column : columns) {
            table.append("<th>").append(escape(column.getTitle())).append("</th>");
        }
        table.append("</tr>");
        if (table.length() + TABLE_END.length() > maxLength) {
            return "";
        }
        int added = 0;
        if (rows != null) {
            for (Map<String, List<String>> row : rows) {
                String rowHtml = buildRow(row);
                if (table.length() + rowHtml.length() + TABLE_END.length() > maxLength) {
                    break;
                }
                table.append(rowHtml);
                added++;
            }
        }
        if (rows != null && added < rows.size()) {
            String moreRow = "<tr><td colspan=\"" + columns.size() + "\">...</td></tr>";
            if (table.length() + moreRow.length() + TABLE_END.length() <= maxLength) {
                table.append(moreRow);
            }
        }
        return table.append(TABLE_END).toString();
    }

    private String buildRow(Map<String, List<String>> row) {
        StringBuilder rowHtml = new StringBuilder("<tr>");
        List<String> pkIds = row.get(PK_ID);
        String pkId = pkIds == null || pkIds.isEmpty() ? null : pkIds.get(0);
        for (int i = 0; i < columns.size(); i++) {
            List<String> values = row.get(columns.get(i).getField());
            String cell = values == null ? "" : escape(String.join("，", values));
            if (i == 0 && StringUtils.isNotBlank(dataSourceId) && StringUtils.isNotBlank(pkId)) {
                cell = "<a href=\"" + escape(DefaultWarnMessageHandler.getPcUrl(dataSourceId, pkId)) + "\">" + cell + "</a>";
            }
            rowHtml.append("<td>").append(cell).append("</td>");
        }
        return rowHtml.append("</tr>").toString();
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
