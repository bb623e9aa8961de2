/*
 * Collects uploaded zip packages in a page cache and, when the user confirms, unpacks each one and
 * deploys the early-warning metadata it holds. upload and remove keep a JSON list of name/url
 * pairs in the page cache, keyed by url. click reads that list and calls loadDataSingle for each
 * package, stopping at the first one that fails. loadDataSingle first reads the .warn and .warnx
 * entries into memory, then deploys them inside one required transaction, checking the parent node
 * and data source of each .warn entry first. show builds the modal parameters used to open this
 * form.
 */
package kd.bos.designer.earlywarn.warn;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.designer.earlywarn.warn.bo.EWImportBo;
import kd.bos.designer.earlywarn.warn.kit.FileKit;
import kd.bos.entity.earlywarn.kit.StringUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.earlywarn.warn.DesignEarlyWarnMeta;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;
import kd.bos.util.StringUtils;

public class EarlyWarnImportPlugin extends AbstractFormPlugin implements UploadListener {
	
	private static final String FORM_NUMBER = "warn_earlywarn_import"; //业务预警独立部署包导入标识
	private static final String BTN_OK = "btn_ok";
	private static final String ATTACHMENT_PANEL = "attachmentpanelap";
	private static final String ATTACHMENT_CACHE = "ATTACHMENT_CACHE";
	private static final String BOS_EARLYWARN = "bos-earlywarn";
	
	private static final Log log = LogFactory.getLog(EarlyWarnImportPlugin.class);
	
	/**
	 * Cap of 5,242,880 bytes on one zip entry's uncompressed size; a buffer of this size is
	 * allocated for every matching entry.
	 */
	private static final int LIMIT_SIZE = 1024 * 1024 * 5;
	
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The upload listener lets upload and remove keep the attachment cache in step with the
		// panel.
		this.addClickListeners( BTN_OK );
		AttachmentPanel panel = this.getView().getControl(ATTACHMENT_PANEL);
		panel.addUploadListener(this);
	}
	
	@Override
	public void click(EventObject e) {
		super.click(e);
		Control control = (Control)e.getSource();
		String key = control.getKey();
		if( !BTN_OK.equals(key) ) {
			return;
		}
		// Holds what upload stored and remove pruned; it is empty when nothing was uploaded or
		// everything was removed.
		JSONArray attachments = this.getAttachmentCache();
		if( attachments.isEmpty() ) {
			this.getView().showTipNotification(ResManager.loadKDString("请先上传需要安装的部署包。", "EarlyWarnImportPlugin_0", BOS_EARLYWARN), 2000);
			return;
		}
		// Packages run in the cached order, which comes from HashMap values and so need not match
		// upload order.
		for( int i = 0; i < attachments.size(); i++ ) {
			JSONObject attachment = attachments.getJSONObject(i);
			if( !this.loadDataSingle(attachment) ) {
				return;
			}
		}
		// Reached only when every package deployed; the "success" value goes to the parent's close
		// callback.
		this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("导入成功。", "EarlyWarnImportPlugin_1", BOS_EARLYWARN));
		this.getView().sendFormAction(this.getView().getParentView());
		this.getView().returnDataToParent("success");
		this.getView().close();
	}
	
	/**
	 * 实现单个压缩包数据导入
	 */
	private boolean loadDataSingle(JSONObject attachment) {
		String url = attachment.getString("url");
		log.info("early warn import url="+url);
		TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
		log.info("early warn import cache="+cache.toString());
		List<EWImportBo> files = new ArrayList<>();
		// Try-with-resources closes both streams; any read error, including the size-limit
		// exception, lands in the catch before anything is deployed.
		try( InputStream in = cache.getInputStream(url); ZipInputStream zipIn = new ZipInputStream(in) ) {
			for( ZipEntry zipEntry = zipIn.getNextEntry(); null != zipEntry; zipEntry = zipIn.getNextEntry() ) {
				String fileName = zipEntry.getName();
				// Directories and entries not ending in .warn or .warnx are skipped; the stored
				// name keeps the entry's folder path.
				if( zipEntry.isDirectory() || !FileKit.endWithOne(fileName, ".warn", ".warnx") ) {
					continue;
				}
				int len = 0;
				byte[] bufArr = new byte[LIMIT_SIZE];
				int readByte;
				// Reads byte by byte until the current entry ends. The check runs before storing,
				// so an entry of exactly LIMIT_SIZE bytes fits: indexes 0 to 5,242,879 fill, and
				// only a further byte sees len equal to LIMIT_SIZE and throws.
				while( (readByte=zipIn.read()) != -1 ) {
					if( len >= LIMIT_SIZE ) {
						throw new IOException("early warn import entry exceeds size limit: " + fileName);
					}
					bufArr[len] = (byte)readByte;
					len++;
				}
				String content = new String(bufArr, 0, len, StandardCharsets.UTF_8);
				EWImportBo bo = new EWImportBo(zipEntry.getName(), content);
				files.add(bo);
				zipIn.closeEntry();
			}
		} catch(Exception e) {
			log.error("early warn import error", e);
			this.getView().showErrorNotification(ResManager.loadKDString("压缩包数据不正确，导入失败。", "EarlyWarnImportPlugin_7", BOS_EARLYWARN));
			return false;
		}
		// An empty zip, or one with no matching entries, fails here.
		if( files.isEmpty() ) {
			this.getView().showErrorNotification(ResManager.loadKDString("获取不到有效的导入信息，导入失败。", "EarlyWarnImportPlugin_3", BOS_EARLYWARN));
			return false;
		}
		//使用统一事务
		TXHandle tx = TX.required("Warn_EarlyWarn_Import");
		try {
			for( EWImportBo bo : files ) {
				// Only .warn content is deserialized and checked; .warnx content goes straight to
				// deployMetadata.
				if( FileKit.endWithOne(bo.getName(), ".warn") ) { //.warn 文件
					//校验父节点
					DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
			        serializer.setColloctionIgnorePKValue(true);
			        DeployMetadata newDeployMeta = (DeployMetadata)serializer.deserializeFromString(bo.getContent(), null);
			        // Only the first design meta is checked; an empty list throws here and is
			        // handled by the catch below as a failed import.
			        DesignMeta meta = newDeployMeta.getDesignMetas().get(0);
					// An empty parent id passes; otherwise idExists must find the parent, so
					// parents need to be imported first, as the message says.
					if( StringUtils.isNotEmpty(meta.getParentId()) && !EarlyWarnMetaServicHelper.idExists(meta.getParentId()) ) {
						this.getView().showErrorNotification(
							String.format(ResManager.loadKDString("未能找到业务预警对象：%s的父节点，请先导入父节点。", "EarlyWarnImportPlugin_8", BOS_EARLYWARN),
								meta.getNumber()
							)
						);
						tx.markRollback();
						return false;
					}
					//判断数据源是否存在
					String id = MetadataDao.getIdByNumber(((DesignEarlyWarnMeta)meta).getDataSourceId(), MetaCategory.Entity);
					if( null == id ) {
						this.getView().showErrorNotification(
							String.format(ResManager.loadKDString("编码为%s的预警对象数据源不存在。", "EarlyWarnImportPlugin_9", BOS_EARLYWARN),
								meta.getNumber()
							)
						);
						tx.markRollback();
						return false;
					}
				}
				// Runs for every .warnx entry and for .warn entries that passed both checks.
				MetadataDao.deployMetadata(bo.getContent()); //业务预警对象导入
			}
		} catch(Exception e) {
			log.error("early warn import error", e);
			tx.markRollback();
			this.getView().showErrMessage(e.getMessage(), ResManager.loadKDString("业务预警对象导入失败。", "EarlyWarnImportPlugin_2", BOS_EARLYWARN));
			return false;
		} finally {
			// Runs on every path, including the early returns after markRollback.
			tx.close();
		}
		return true;
	}
	
	@Override
	public void upload(UploadEvent e) {
		// A null event and null urls get the same file-server configuration message.
		if( null == e ) {
			this.getView().showErrorNotification( 
				ResManager.loadKDString("文件上传失败，请确认文件服务器zk配置是否正确。", "EarlyWarnImportPlugin_6", BOS_EARLYWARN) 
			);
			return;
		}
		Object[] args = e.getUrls();
		if( null == args ) {
			this.getView().showErrorNotification( 
				ResManager.loadKDString("文件上传失败，请确认文件服务器zk配置是否正确。", "EarlyWarnImportPlugin_6", BOS_EARLYWARN) 
			);
			return;
		}
		JSONArray list = new JSONArray();
		// Each arg must be a map with name and url keys; anything else throws ClassCastException.
		for( Object arg : args ) {
			@SuppressWarnings("unchecked")
            Map<String, Object> argMap = (Map<String,Object>) arg;
			String name = (String)argMap.get("name");
			String url = (String)argMap.get("url");
			JSONObject obj = new JSONObject();
			obj.put("name", name);
			obj.put("url", url);
			list.add(obj);
		}
		// Merged with the existing cache rather than replacing it, so earlier uploads remain.
		this.updateCache(list);
	}
	
	private JSONArray getAttachmentCache() {
		String json = this.getPageCache().get(ATTACHMENT_CACHE);
		// Never returns null: a missing or empty cache value gives a new empty array.
		return StringUtils.isEmpty(json)? new JSONArray() : JSONArray.parseArray(json);
	}
	
	/**
	 * 更新附件缓存
	 */
	private void updateCache(JSONArray list) {
		// An empty upload leaves the cache untouched.
		if( list.isEmpty() ) {
			return;
		}
		JSONArray cacheList = this.getAttachmentCache();
		// Keyed by url, so a new entry replaces a cached one with the same url. Example: cache {a,
		// b} plus upload {b', c} gives {a, b', c}, in HashMap order.
		Map<String, JSONObject> cacheMap = new HashMap<>(16);
		for( int i = 0; i < cacheList.size(); i++ ) {
			JSONObject obj = cacheList.getJSONObject(i);
			cacheMap.put(obj.getString("url"), obj);
		}
		for( int i = 0; i < list.size(); i++ ) {
			JSONObject obj = list.getJSONObject(i);
			cacheMap.put(obj.getString("url"), obj);
		}
		cacheList = new JSONArray();
		cacheList.addAll(cacheMap.values());
		this.getPageCache().put(ATTACHMENT_CACHE, cacheList.toJSONString());
	}
	
	@Override
	public void remove(UploadEvent e) {
		Object[] urls = e.getUrls();
		// Removal matches by url only; blank urls are ignored.
		if( null == urls || urls.length == 0 ) {
			return;
		}
		Set<String> deleteUrls = new HashSet<>();
		for( Object url : urls ) {
			@SuppressWarnings("unchecked")
            Map<String,Object> urlMap = (Map<String,Object>) url;
			String deleteUrl = (String)urlMap.get("url"); 
			if( StringUtil.isNotBlank(deleteUrl) ) {
				deleteUrls.add(deleteUrl);
			}
		}
		JSONArray cacheList = this.getAttachmentCache();
		Iterator<Object> iter = cacheList.iterator();
		while( iter.hasNext() ) {
			JSONObject obj = (JSONObject)iter.next();
			if( deleteUrls.contains(obj.getString("url")) ) {
				iter.remove();
			}
		}
		// The list is written back even when nothing matched.
		this.getPageCache().put(ATTACHMENT_CACHE, cacheList.toJSONString());
	}
	
	/**
	 * Only builds the parameters; the caller opens the form, and the callback later receives
	 * "success" from click.
	 */
	public static FormShowParameter show(CloseCallBack callback) {
		FormShowParameter param = new FormShowParameter();
		param.setFormId(FORM_NUMBER);
		param.getOpenStyle().setShowType(ShowType.Modal);
		param.setCloseCallBack(callback);
		return param;
	}
}
