/*
 * Collects the people an early-warning message goes to: user ids, phone numbers and emails. Each
 * kind is held as a common set sent with every group, plus per-group sets keyed by a
 * grouping-field value. Callers fill it through the add and set methods, then query it with one
 * group key or a collection of keys. Each query builds a new set, list or map that joins the
 * common entries with the matching group entries, and it leaves the stored sets untouched. Map
 * lookups match a key only as the DynamicObject or DynamicObjectCollection equals and hashCode
 * decide.
 */
package kd.bos.service.earlywarn.engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

import org.apache.commons.collections4.CollectionUtils;

public class MessageReceiver {

    /**
     * 公共接收人
     */
    private Set<Long> commonReceivers = new HashSet<>();

    /**
     * 受影响的业务单据接收人<br/>
     * key：分组字段值
     */
    private Map<DynamicObject, Set<Long>> receiversGroup = new HashMap<>();

    /**
     * 公共接收人手机号
     */
    private Set<String> commonPhones = new HashSet<>();

    /**
     * 分组字段接收人手机号<br/>
     * key：分组字段值
     */
    private Map<DynamicObject, Set<String>> phonesGroup;

    /**
     * 公共接收人邮箱
     */
    private Set<String> commonEmails = new HashSet<>();

    /**
     * 分组字段接收人邮箱<br/>
     * key：分组字段值
     */
    private Map<DynamicObject, Set<String>> emailsGroup;

    /**
     * 根据分组字段的值配置的消息接收者
     */
    private Map<DynamicObjectCollection, Set<Long>> groupFieldReceivers;

    /**
     * Only the three group maps are created here; the common sets and receiversGroup get empty
     * instances from their field initializers, so every collection starts empty.
     */
    public MessageReceiver() {
        this.phonesGroup = new HashMap<>();
        this.emailsGroup = new HashMap<>();
        this.groupFieldReceivers = new HashMap<>();
    }

    /**
     * 获取所有接收者
     */
    public Set<Long> getAllReceivers() {
        // Union of the common ids and every group's ids, skipping null group values; common {1},
        // group A {2}, group B {2, 3} gives {1, 2, 3}. Sets stored through addGroupFieldReceivers
        // are not part of this union.
        Set<Long> allReceiver = new HashSet<>(commonReceivers);
        receiversGroup.values().forEach(r -> {
            if (r != null) {
                allReceiver.addAll(r);
            }
        });
        return allReceiver;
    }

    /**
     * 根据分组字段值获取接收者
     */
    public Set<Long> getReceiversByGroup(DynamicObject groupKey) {
        // Starts from a copy of the common ids, so the stored set is never changed; an unknown key
        // yields just the common ids.
        Set<Long> allReceiver = new HashSet<>(commonReceivers);
        Set<Long> receivers = receiversGroup.get(groupKey);
        if (null != receivers) {
            allReceiver.addAll(receivers);
        }
        return allReceiver;
    }

    /**
     * 获取key-value形式的自定义接收者数据
     *
     * @param collection 分组字段的值
     * @return key：phone/email value：List
     */
    public Map<String, List<String>> getCustomReceivers(DynamicObjectCollection collection) {
        Map<String, List<String>> customReceivers = new HashMap<>();
        // Phones and emails start from the common entries, then gain each listed group value's
        // entries; a null or empty collection yields the common entries only.
        List<String> phone = new ArrayList<>(this.getCommonPhones());
        List<String> email = new ArrayList<>(this.getCommonEmails());
        if (CollectionUtils.isNotEmpty(collection)) {
            for (DynamicObject dynamicObject : collection) {
                Set<String> phoneGroup = this.phonesGroup.get(dynamicObject);
                if (CollectionUtils.isNotEmpty(phoneGroup)) {
                    phone.addAll(phoneGroup);
                }
                Set<String> emailGroup = this.emailsGroup.get(dynamicObject);
                if (CollectionUtils.isNotEmpty(emailGroup)) {
                    email.addAll(emailGroup);
                }
            }
        }
        // A key is put only when its list is non-empty, so the result lacks phone or email, or is
        // an empty map, when nothing was found.
        if (CollectionUtils.isNotEmpty(phone)) {
            customReceivers.put("phone", phone);
        }
        if (CollectionUtils.isNotEmpty(email)) {
            customReceivers.put("email", email);
        }
        return customReceivers;
    }

    /**
     * 根据分组字段值获取key-value形式的自定义接收者
     *
     * @param groupKey 分组字段值
     * @return key：phone/email value：List
     */
    public Map<String, List<String>> getCustomReceiversByGroup(DynamicObject groupKey) {
        Map<String, List<String>> customReceivers = new HashMap<>();
        List<String> phone = new ArrayList<>(this.getCommonPhones());
        Set<String> phoneGroup = phonesGroup.get(groupKey);
        if (null != phoneGroup) {
            phone.addAll(phoneGroup);
        }
        if (CollectionUtils.isNotEmpty(phone)) {
            customReceivers.put("phone", phone);
        }
        List<String> email = new ArrayList<>(this.getCommonEmails());
        Set<String> emailGroup = emailsGroup.get(groupKey);
        if (null != emailGroup) {
            email.addAll(emailGroup);
        }
        if (CollectionUtils.isNotEmpty(email)) {
            customReceivers.put("email", email);
        }
        return customReceivers;
    }

    public void setCommonReceivers(Set<Long> commonReceivers) {
        // Keeps the caller's set itself, so later addCommonReceiver calls change that same set.
        this.commonReceivers = commonReceivers;
    }

    public void addCommonReceiver(Long userId) {
        if (null != userId) {
            this.commonReceivers.add(userId);
        }
    }

    public void addCommonReceivers(Collection<Long> userIds) {
        if (null != userIds) {
            this.commonReceivers.addAll(userIds);
        }
    }

    public void setReceiversGroup(Map<DynamicObject, Set<Long>> receiversGroup) {
        this.receiversGroup = receiversGroup;
    }

    public void addReceiverToGroup(DynamicObject groupKey, Collection<Long> userIds) {
        if (null != userIds) {
            // computeIfAbsent creates the group's set on first use, so repeated calls for one key
            // merge their ids; a null id collection is ignored.
            this.receiversGroup
                    .computeIfAbsent(groupKey, s -> new HashSet<>())
                    .addAll(userIds);
        }
    }

    public Set<String> getCommonPhones() {
        // Returns the live set, so callers and the add methods below change the stored phones
        // directly.
        return commonPhones;
    }

    public void setCommonPhones(Set<String> commonPhones) {
        this.commonPhones = commonPhones;
    }

    public void addCommonPhones(Set<String> phones) {
        if (null != phones) {
            this.getCommonPhones().addAll(phones);
        }
    }

    public void addCommonPhones(String phone) {
        this.getCommonPhones().add(phone);
    }

    public Set<String> getCommonEmails() {
        return commonEmails;
    }

    public void setCommonEmails(Set<String> commonEmails) {
        this.commonEmails = commonEmails;
    }

    public void addCommonEmails(Set<String> emails) {
        if (null != emails) {
            this.getCommonEmails().addAll(emails);
        }
    }

    public void addCommonEmails(String email) {
        this.getCommonEmails().add(email);
    }

    public Map<DynamicObject, Set<String>> getPhonesGroup() {
        return phonesGroup;
    }

    public void addPhonesGroup(DynamicObject groupKey, Set<String> phones) {
        if (null != phones) {
            this.phonesGroup
                    .computeIfAbsent(groupKey, s -> new HashSet<>())
                    .addAll(phones);
        }
    }

    public Map<DynamicObject, Set<String>> getEmailsGroup() {
        return emailsGroup;
    }

    public void addEmailsGroup(DynamicObject groupKey, Set<String> emails) {
        if (null != emails) {
            this.emailsGroup
                    .computeIfAbsent(groupKey, s -> new HashSet<>())
                    .addAll(emails);
        }
    }

    /**
     * 批量设置根据分组字段的值配置的消息接收者
     *
     * @param collection 分组字段值
     * @param receivers  接收人
     */
    public void addGroupFieldReceivers(DynamicObjectCollection collection, Set<Long> receivers) {
        // Empty or null receiver sets are never stored; otherwise the given set is kept by
        // reference under the whole collection as key, replacing any set already stored for an
        // equal collection.
        if (CollectionUtils.isEmpty(receivers)) {
            return;
        }
        this.groupFieldReceivers.put(collection, receivers);
    }

    /**
     * 根据分组字段值集合获取接收者集合
     * 公共接收人 + 分组字段注册的接收者 + 各分组字段值对应的接收者
     */
    public Set<Long> getGroupFieldReceiversByValue(DynamicObjectCollection collection) {
        // Three sources are joined: common ids, the set registered for this exact collection, and
        // the receiversGroup set of each member. For common {1}, collection [A, B] registered with
        // {5}, A mapped to {2} and B unmapped, the result is {1, 2, 5}.
        Set<Long> allReceiver = new HashSet<>(commonReceivers);

        Set<Long> fieldReceivers = this.groupFieldReceivers.get(collection);

        if (CollectionUtils.isNotEmpty(fieldReceivers)) {
            allReceiver.addAll(fieldReceivers);
        }

        if (CollectionUtils.isNotEmpty(collection)) {
            for (DynamicObject dynamicObject : collection) {
                Set<Long> receivers = receiversGroup.get(dynamicObject);
                if (CollectionUtils.isEmpty(receivers)) {
                    continue;
                }
                allReceiver.addAll(receivers);
            }
        }
        return allReceiver;
    }

}
