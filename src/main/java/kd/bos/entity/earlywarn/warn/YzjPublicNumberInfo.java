/*
 * A public account of the mobile messaging channel, as configured on that channel. A message
 * handler plugin picks the account a message is sent from.
 */
package kd.bos.entity.earlywarn.warn;

/**
 * 云之家公众号信息
 *
 */
public class YzjPublicNumberInfo {

    private final String pubName;

    private final String pubNumber;

    private final String pubId;

    private final String pubAppId;

    private final String pubApiUrl;

    private final String pubAccessUrl;

    /**
     * @param pubName      公众号名称
     * @param pubNumber    公众号编码
     * @param pubId        公众号ID
     * @param pubAppId     应用ID
     * @param pubApiUrl    接口地址
     * @param pubAccessUrl 授权地址
     */
    public YzjPublicNumberInfo(String pubName, String pubNumber, String pubId, String pubAppId, String pubApiUrl,
            String pubAccessUrl) {
        this.pubName = pubName;
        this.pubNumber = pubNumber;
        this.pubId = pubId;
        this.pubAppId = pubAppId;
        this.pubApiUrl = pubApiUrl;
        this.pubAccessUrl = pubAccessUrl;
    }

    public String getPubNumber() {
        return pubNumber;
    }
}
