/*
 * Handles class-module server responses and pushed updates. Each handler parses the RspParam
 * payload with ClassResponseParser (OrgResponseParser for organisations), writes the result into
 * ClassDataManager or ArticleDataManager tables, and reports it to the UI through notifyUI or
 * notifyUIObj, keyed by a ClassCid function id or a NOTIFY_ constant. Handlers for requested data
 * run their work inside an RspHandle passed to the inherited commonHandle, and what onSuccess
 * returns is the handler's result. Handlers for pushed content call the parser directly. Several
 * handlers first read the request's local context with getParam(msgId) and drop the response when
 * it is missing. Shared state such as the syncing flag and requested user ids lives in the
 * ClassShareState singleton returned by getShare.
 */
package com.dravivan.sdklib.classprocess;

import android.text.TextUtils;
import android.util.Pair;

import com.dravivan.sdklib.impl.classes.db.ClassDataManager;
import com.dravivan.sdklib.impl.classes.parser.ClassResponseParser;
import com.dravivan.sdklib.impl.common.RequestStateManager;
import com.dravivan.sdklib.impl.common.SyncTimeStore;
import com.dravivan.sdklib.group.member.CallTables;
import com.dravivan.sdklib.impl.org.db.ArticleDataManager;
import com.dravivan.sdklib.impl.org.parser.OrgResponseParser;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ActivityDeatilEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AfficheEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AlbumPicsSyncBean;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AuditUserEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumInfoEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassCircleChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassCircleEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassExamRecordEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassFileEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoEvent;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassMemberEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassUserInfoChange;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ContentRead;
import com.dravivan.sdklib.yueyunsdk.classes.entities.DissertationEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.Examination;
import com.dravivan.sdklib.yueyunsdk.classes.entities.GrowingAlbumEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.HomeWorkEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.MyAboutUser;
import com.dravivan.sdklib.yueyunsdk.classes.entities.NewDepartmentEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.RecommendClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.SchoolEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.StudentEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.SyncClassEvent;
import com.dravivan.sdklib.yueyunsdk.classes.entities.TrackRecordEntity;
import com.dravivan.sdklib.yueyunsdk.common.entities.RspParam;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.common.service.RspHandle;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArtical;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 班级相关服务相应的处理
 * 
 */
public class ClassServiceProcess extends BaseServiceProcess implements ClassDefine {
	private static final String TAG = ClassServiceProcess.class.getSimpleName();
	/**
	 * Volatile so that getInstance's double-checked locking publishes a fully built object.
	 * handleClassSync also uses this same object as the monitor for notify.
	 */
	private static volatile ClassServiceProcess instance;
	
	/**
	 * Private so that the only instance is the one getInstance creates.
	 */
	private ClassServiceProcess() {

	}
	
	/**
	 * Double-checked locking: the outer null test skips locking once the instance exists. The
	 * inner test stops two threads that both saw null from each creating an instance.
	 */
	public static ClassServiceProcess getInstance() {
		if (instance == null) {
			synchronized (ClassServiceProcess.class) {
				if (instance == null) {
					instance = new ClassServiceProcess();
				}
			}
		}
		
		return instance;
	}

	@Override
	protected void syncModuleData() {
		// A module-level sync for this service is a full class list sync, started with no
		// callback.
		YueyunClient.getClassSercice().syncClassList(null);
	}

	@Override
	public int getServiceId() {
		// Fixed id that this process reports to its base class.
		return 33;
	}

	@Override
	public BaseServiceShare getServiceShare() {
		// Returns the process-wide ClassShareState, so the base class and these handlers read and
		// write one shared state object.
		return getShare();
	}
	
	/**
	 * 同步班级信息
	 * @param param
	 */
	public void handleClassSync(RspParam param){
		// Full class list sync. It replaces local classes on error code 0, stores the list in the
		// background, fetches details for incomplete classes, and then releases any waiter on this
		// singleton.
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// Error code 0 clears the class table before parsing. The parsed list then
				// replaces local classes, and an empty list leaves the table empty. With other
				// codes, parsed rows are saved on top of the existing ones.
				if(param.getErrcode() == 0){
					ClassDataManager.getClassTable().clear();
				}
				final List<ClassEntity> list = ClassResponseParser.parseClassSyncList(param.getParam());
				// Only a non-empty list triggers the event, the background save, the UI notify and
				// the sync-time record. A null or empty list skips all four but still reaches the
				// wake-up below.
				if(list != null && list.size() > 0){
					// Posted before the background save runs, so subscribers may run before the
					// new rows are stored.
					EventBus.getDefault().post(new ClassInfoEvent(true));
					// Saving, re-querying and the batch request run off the calling thread. The
					// notifyUI call further down can therefore reach the UI before these rows are
					// written.
					getShare().runInBackground(new Runnable() {
						@Override
						public void run() {
							ClassDataManager.getClassTable().saveAll(list);
							List<ClassEntity> needFishedList = new ArrayList<ClassEntity>();
							final List<ClassEntity> needSyncList = new ArrayList<ClassEntity>();
							// Re-reads the whole table, not just the parsed list, so incomplete
							// classes saved by earlier syncs are picked up too.
							ClassDataManager.getClassTable().queryAll(needFishedList);
							for(int i=0;i<needFishedList.size();i++){
								ClassEntity temp = needFishedList.get(i);
								// A class counts as incomplete when its name is empty or its group
								// id is 0. For example, a row named "" with group id 5 is
								// re-requested, and so is a named row with group id 0.
								if(TextUtils.isEmpty(temp.getClassName()) || temp.getClassGroupID() == 0){
									needSyncList.add(temp);
								}
							}
							// Exactly one SyncClassEvent is posted either way: after the batch
							// request calls back, or at once when nothing needs fetching.
							if(needSyncList.size() != 0){
								ClassRequestService.getInstance().reqBatchGetClassList(needSyncList, new INotifyCallBack() {
									@Override
									public void notifyCallBack(Object obj) {
										EventBus.getDefault().post(new SyncClassEvent());
									}
								});
							}else{
								EventBus.getDefault().post(new SyncClassEvent());
							}
						}
					});
					notifyUI(ClassCid.funcId(ClassCid.SYNC));
					// Records the time of this sync under the SYNC function id with an empty key.
					RequestStateManager.getInstance().saveRequestTime(ClassCid.funcId(ClassCid.SYNC),DateUtil.currentTime(),"");
				}
				// Wakes one thread waiting on this singleton's monitor. Because this sits outside
				// the list check, it happens after an empty sync too. notify() must be called
				// while holding that monitor, hence the synchronized block.
				synchronized (getInstance()) {
					YLog.d("zhou", "mid= ClassServiceProcess notify");
					getInstance().notify();
				}
				return list;
			}
		});
		// Cleared after commonHandle returns, whether or not onSuccess ran.
		getShare().setSyncing(false);
	}
	
	/**
	 * 处理班级信息更新
	 * @param param
	 */
	public void handleClassEntityRefresh(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// After parsing the refreshed class, the handler re-requests the user's groups and
				// the class list, then reports the entity under CREATE. Both requests are sent
				// before the UI notify.
				ClassEntity entity = ClassResponseParser.parseRefreshedClass(param.getParam());
				YueyunClient.getGroupService().reqGetMyGroups(null);
				YueyunClient.getClassSercice().reqClassList(null);
				notifyUIObj(ClassCid.funcId(ClassCid.CREATE), entity);
				return entity;
			}
		});
	}
	
	/**
	 * Acknowledgement with no payload, reported to the UI under UPDATE with a null object.
	 */
	public void handleClassAck(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				notifyUIObj(ClassCid.funcId(ClassCid.UPDATE), null);
				return null;
			}
		});
	}
	
	public void handleSchoolList(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				List<SchoolEntity> list = ClassResponseParser.parseSchoolList(param.getParam());
				notifyUIObj(ClassCid.funcId(ClassCid.SEARCH_SCHOOL), list);
				return list;
			}
		});
	}
	
	public void handleIntResult(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// The parsed int is reported under ADD_SCHOOL and also returned as the result.
				int pid = ClassResponseParser.parseIntResult(param.getParam());
				notifyUIObj(ClassCid.funcId(ClassCid.ADD_SCHOOL), pid);
				return pid;
			}
		});
	}
	
	/**
	 * Shares its parser with handleCountResult2. The two differ only in the function id the count
	 * is reported under: BIND_STUDENT here, BIND_NEW_STUDENT there.
	 */
	public void handleCountResult1(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				int count = ClassResponseParser.parseCount(param.getParam());
				
				notifyUIObj(ClassCid.funcId(ClassCid.BIND_STUDENT), count);
				return count;
			}
		});
	}
	
	public void handleCountResult2(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				int count = ClassResponseParser.parseCount(param.getParam());
				notifyUIObj(ClassCid.funcId(ClassCid.BIND_NEW_STUDENT), count);
				return count;
			}
		});
	}
	
	public void handleDetailIdResult(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// Nothing is parsed. The value reported under QUIT is the string stored with this
				// request's message id.
				String strPid = (String)getParam(param.getMsgId());
				notifyUIObj(ClassCid.funcId(ClassCid.QUIT), strPid);
				return strPid;
			}
		});
	}
	
	public void handleRawNotify(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// Hands the whole RspParam to the UI rather than a parsed entity.
				notifyUIObj(ClassCid.funcId(ClassCid.UPDATE_NICK), param);
				return null;
			}
		});
	}
	
	/**
	 * 处理班级列表获取
	 */
	public void handleClassList(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// The list is stored in both the detail table and the group table. No UI notify is
				// sent, so callers get it only as the onSuccess result.
				List<ClassEntity> classList = ClassResponseParser.parseClassList(param.getParam());
				if(classList != null){
					//数据入库
					ClassDataManager.getClassDetailTable().saveAll(classList);
					ClassDataManager.getClassGroupTable().saveAll(classList);
				}
				
				return classList;
			}
		});
	}
	
	/**
	 * 处理班级列表刷新
	 * @param param
	 */
	public void handleClassListRefresh(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				
				// Unlike handleClassList, this stores into the group table only and reports under
				// SEARCH_CLASS.
				List<ClassEntity> classList = ClassResponseParser.parseClassList(param.getParam());
				if(classList != null){
					//数据入库
					ClassDataManager.getClassGroupTable().saveAll(classList);
				}
				
				notifyUIObj(ClassCid.funcId(ClassCid.SEARCH_CLASS), classList);
				return classList;
			}
		});
	}
	
	/**
	 * 班级列表更新
	 * @param param
	 */
	public void handleClassListUpdate(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				
				// Same steps as handleClassListRefresh, but the list is reported under
				// SEARCH_CLASS_NAME.
				List<ClassEntity> classList = ClassResponseParser.parseClassList(param.getParam());
				if(classList != null){
					//数据入库
					ClassDataManager.getClassGroupTable().saveAll(classList);
				}
				
				notifyUIObj(ClassCid.funcId(ClassCid.SEARCH_CLASS_NAME), classList);
				return classList;
			}
		});
	}
	
	/**
	 * 处理班级信息获取
	 */
	public void handleClassDetail(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// A non-null class is saved to both the detail table and the group table. The UI
				// is notified even when parsing gave null.
				ClassEntity entity = ClassResponseParser.parseClassEntity(param.getParam());
				if(entity != null){
					//数据入库
					ClassDataManager.getClassDetailTable().save(entity);
					ClassDataManager.getClassGroupTable().save(entity);	
				}
				notifyUIObj(ClassCid.funcId(ClassCid.CLASS_DETAIL), entity);
				return entity;
			}
		});
	}
	
	/**
	 * 处理新发表的通知信息
	 */
	public void handleNoticePush(RspParam param) {
		// Sets the new-class-info flag before parsing, so the flag is set even if the payload
		// yields nothing useful.
		SyncTimeStore.getInstance().setHasNewClassInfo(YueyunClient.getAppContext(), true);
		AfficheEntity entity = ClassResponseParser.parseAffiche(param.getParam(), param.getFiid());
		String fileId = entity.getTxtFileId();
		// When the notice's text file is already on disk, its content is loaded into the entity
		// and marked downloaded, so the stored row carries the text.
		if(!TextUtils.isEmpty(fileId) && YFileHelper.isTxtExist(fileId)){
			String filePath = YFileHelper.getPathByName(YFileHelper.makeTxtName(fileId));
			String content = YFileHelper.readToString(filePath);
			entity.setTxtDownload(true);
			entity.setTxtString(content);
		}
		//数据入库
		ClassDataManager.getAfficheTable().save(entity);	
		ClassDataManager.getNoticeTypeTable().save(entity);
		// Besides the notice and type tables, an index row of (id, TYPE_NOTIFY, timestamp) is
		// saved to the class info table. That index row is what makes the notice appear in the
		// combined class info feed.
		ClassDataManager.getClassInfoTable().save(entity.getId(), ClassInfoType.TYPE_NOTIFY, entity.getTimestamp());
		notifyUIObj(ClassCid.NOTIFY_CLASS_INFO, new ClassInfoChangeNotify(ClassInfoChangeNotify.Type.ADD, entity));
	}
	
	public void handleDepartmentList(RspParam param){
		commonHandle(param, new RspHandle() {
			@Override
			public Object onSuccess() {
				// The department list is a full replacement: the table is cleared, then the parsed
				// list is saved.
				final List<NewDepartmentEntity> list = ClassResponseParser.parseDepartmentList(param.getParam());
				//数据入库
				ClassDataManager.getDepartmentTable().clear();
				ClassDataManager.getDepartmentTable().saveAll(list);	
				notifyUIObj(ClassCid.funcId(ClassCid.DEPARTMENT_IDS), list);
				return list;
			}
		});
	}
	
	public void handleDepartmentListRefresh(RspParam param){
		commonHandle(param, new RspHandle() {
			@Override
			public Object onSuccess() {
				// Department details are merged with saveAll and no clear, so rows missing from
				// this response stay stored.
				final List<NewDepartmentEntity> list = ClassResponseParser.parseDepartmentDetailList(param.getParam());
				//数据入库
				ClassDataManager.getDepartmentDetailTable().saveAll(list);	
				notifyUIObj(ClassCid.funcId(ClassCid.DEPARTMENT_DETAILS), list);
				return list;
			}
		});
	}
	
	public void requestDepartmentDetail(RspParam param){
		// The fiid is passed on as the department id for a detail request, with no callback.
		YueyunClient.getClassSercice().reqClassDepartmentDeatil(param.getFiid(), null);
	}
	
	public void handleDepartmentDetail(RspParam param){
		commonHandle(param, new RspHandle() {
			@Override
			public Object onSuccess() {
				// A non-null department is saved to the detail table. The UI is notified under
				// DEPARTMENT_DETAIL even when parsing gave null.
				final NewDepartmentEntity entity = ClassResponseParser.parseDepartment(param.getParam());
				if(entity != null){
					//数据入库
					ClassDataManager.getDepartmentDetailTable().save(entity);	
				}
				notifyUIObj(ClassCid.funcId(ClassCid.DEPARTMENT_DETAIL), entity);
				return entity;
			}
		});
	}

	public void handleDepartmentAck(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// The acknowledgement is reported under GROWING_UPDATE with a null payload.
				notifyUIObj(ClassCid.funcId(ClassCid.GROWING_UPDATE), null);
				return null;
			}
		});
	}
	
	
	/**
	 * 处理获取通知列表
	 */
	public void handleNoticeList(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// The notice list is parsed with the class id from fiid and stored in the notice
				// table. There is no UI notify.
				List<AfficheEntity> afficheList = ClassResponseParser.parseAfficheList(
						param.getParam(), param.getFiid());
				if(afficheList != null){
					//数据入库
					ClassDataManager.getAfficheTable().saveAll(afficheList);	
				}
				return afficheList;
			}
		});
	}
	
	/**
	 * 针对类型获取通知列表
	 * @param param
	 */
	public void handleNoticeListByType(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// The notice type comes from the request's stored context, not from the response.
				int type = (Integer)getParam(param.getMsgId());
				List<AfficheEntity> afficheList = ClassResponseParser.parseAfficheListByType(param.getParam(), type);
				if(afficheList != null){
					//数据入库
					ClassDataManager.getNoticeTypeTable().saveAll(afficheList);	
				}
				return afficheList;
			}
		});
	}

	/**
	 * 获取通知详情
	 */
	public void handleAfficheDetail(RspParam param) {
		// Checked before commonHandle. A missing notice id logs and returns, so commonHandle is
		// never called for this response.
		final String noticeId = (String) getParam(param.getMsgId());
		if(TextUtils.isEmpty(noticeId)) {
			YLog.e("handleGetAfficheDetail local param error");
			return;
		}
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess()
			{
				String detail = ClassResponseParser.parseAfficheDetail(param.getParam());
				// 数据入库
				ClassDataManager.getAfficheTable().updateDetail(noticeId, detail);
				
				//获取全部信息通知界面更新
				ClassInfoEntity entity = ClassDataManager.getAfficheTable().query(noticeId);
				ClassInfoChangeNotify notify = new ClassInfoChangeNotify(ClassInfoChangeNotify.Type.UPDATE, entity);
				notifyUIObj(ClassCid.NOTIFY_CLASS_INFO, notify);
				return null;
			}
		});

	}
	
	/**
	 * 删除信息
	 * @param param
	 */
	public void handleClassInfoDelete(RspParam param){
		// The pair holds a kind code and an id. A kind of 1 is a notice, and any other value is
		// passed to deleteClassInfo as a class circle entry. Only kinds 1 and 2 also delete from a
		// table: 1 from the notice type table, 2 from the circle sync table. For example, (3, "x")
		// clears class info for "x" as a circle entry and touches neither table.
		Pair<Integer,String> pair = ClassResponseParser.parseDeletedInfo(param.getParam());
		if(pair != null){
			//删除本地数据
			YueyunClient.getClassSercice().deleteClassInfo(pair.second, pair.first == 1 ? ClassInfoType.TYPE_NOTIFY : ClassInfoType.TYPE_CLASS_CIRCLE);
			
			if(pair.first == 1){
				//删除数据库
				ClassDataManager.getNoticeTypeTable().delete(pair.second);
			}else if(pair.first == 2){
				ClassDataManager.getCircleSyncTable().delete(pair.second);
			}
		}
		// Sent even when parsing gave null, in which case the UI receives a null pair.
		notifyUIObj(ClassCid.NOTIFY_DELETE_DYNAMIC, pair);
	}


	/**
	 * 处理获取家庭作业列表
	 */
	public void handleHomeWorkList(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// The homework list is parsed with fiid as the class id and stored. There is no UI
				// notify.
				List<HomeWorkEntity> homeWorkList = ClassResponseParser.parseHomeWorkList(param.getParam(), param.getFiid());
				if(homeWorkList != null){
					//数据入库
					ClassDataManager.getHomeWorkTable().saveAll(homeWorkList);
				}
				return homeWorkList;
			}
		});
	}
	
	/**
	 * 处理针对类型获取家庭作业列表
	 * @param param
	 */
	public void handleHomeWorkListByType(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// The type comes from the request context. onSuccess returns null even when a list
				// was stored.
				int type = (Integer)getParam(param.getMsgId());
				List<HomeWorkEntity> homeWorkList = ClassResponseParser.parseHomeWorkListByType(param.getParam(), type);
				if(homeWorkList != null){
					//数据入库
					ClassDataManager.getHomeWorkTypeTable().saveAll(homeWorkList);
				}
				return null;
			}
		});
	}
	
	/**
	 * 处理文件列表
	 * @param param
	 */
	public void handleClassFileList(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// The file list is parsed with the class id from fiid, stored, and reported under
				// FILE_LIST, null included.
				List<ClassFileEntity> classFileList = ClassResponseParser.parseClassFileList(param.getParam(), param.getFiid());
				if(classFileList != null){
					//数据入库
					ClassDataManager.getClassFileTable().saveAll(classFileList);
				}
				notifyUIObj(ClassCid.funcId(ClassCid.FILE_LIST), classFileList);
				return classFileList;
			}
		});
	}
	
	/**
	 * 处理识别文件信息获取
	 * @param param
	 */
	public void handleClassFilePush(RspParam param){
		
		// Only a parsed file is stored, indexed as TYPE_FILE in the class info table, and
		// reported. A null parse does nothing.
		ClassFileEntity classFileEntity = ClassResponseParser.parseClassFile(param.getParam(), param.getFiid());
		if(classFileEntity != null){
			//数据入库
			ClassDataManager.getClassFileTable().save(classFileEntity);
			ClassDataManager.getClassInfoTable().save(classFileEntity.getId(), ClassInfoType.TYPE_FILE, classFileEntity.getTimestamp());
			
			notifyUIObj(ClassCid.NOTIFY_CLASS_INFO, new ClassInfoChangeNotify(ClassInfoChangeNotify.Type.ADD, classFileEntity));
		}
	}

	/**
	 * 获取班名册回调
	 * 
	 * @param param
	 */
	public void handleClassMemberList(RspParam param) {
		commonHandle(param, new RspHandle()
		{

			@Override
			public Object onSuccess()
			{
				// 成功记录时间
				if (param.getErrcode() == 0)
				{
					RequestStateManager.getInstance().saveRequestTime(ClassCid.funcId(ClassCid.MEMBER_LIST), DateUtil.currentTime(), "" + param.getFiid());
				}
				List<ClassMemberEntity> list = ClassResponseParser.parseClassMemberList(param.getParam());
				if(list != null){
					//数据入库
					ClassDataManager.getClassMemberTable().saveAll(list, param.getFiid());	
				}
				
				notifyUIObj(ClassCid.funcId(ClassCid.MEMBER_LIST), list);
				return list;
			}
		});
	}
	
	public void handleStudentList(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// The user id stored with the request is passed to the parser along with the
				// payload.
				String userCId = (String)getParam(param.getMsgId());
				List<StudentEntity> list = ClassResponseParser.parseStudentList(param.getParam(), userCId);
				if(list != null){
					ClassDataManager.getStudentTable().saveAll(list);	
				}
				
				notifyUIObj(ClassCid.funcId(ClassCid.STUDENT_LIST), list);
				return list;
			}
		});
	}

	/**
	 * 处理班级用户说获取
	 * 
	 * @param param
	 */
	public void handleClassUserGet(RspParam param) {
		// The user id comes from the request context. A missing id logs and returns before
		// commonHandle.
		final Integer pendingUserId = (Integer) getParam(param
				.getMsgId());
		if (pendingUserId == null) {
			YLog.e("handleGetClassUser local param error");
			return;
		}
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// The id is added as a string (for example 1024 becomes "1024") on both success
				// and failure. finishUserRequest is called only on the success path.
				getShare().getRequestedUserIds().add(pendingUserId+"");
				ClassMemberEntity output = ClassResponseParser.parseClassMember(param
						.getParam());
				if (output != null) {
					//数据入库
					ClassDataManager.getClassMemberTable().save(output, param.getFiid());
					
					//通知更新群名片界面
					int classGrpId = ClassDataManager.getClassGroupTable().queryGroupId(param.getFiid());
					CallTables.getInstance().updateMemberName(classGrpId, output.getUserIID(), output.getUserName());	
					
					notifyUIObj(ClassCid.funcId(ClassCid.MEMBER_GET), output);
				}
				getShare().finishUserRequest(
						pendingUserId.intValue());
				return output;
			}

			@Override
			public Object onFailure() {
				getShare().getRequestedUserIds().add(pendingUserId+"");
				return null;
			}

		});

	}

	/**
	 * 处理班级用户变更推送
	 * 
	 * @param param
	 */
	public void handleClassUserChange(RspParam param) {
		// Pushed change to a class's users. The fiid is the class id and is copied onto the parsed
		// change.
		int cid = param.getFiid();
		ClassUserInfoChange output = ClassResponseParser.parseClassUserChange(param.getParam());
		if (output == null) {
			return;
		}
		
		output.setClassID(cid);
		//变更本地数据
		if(output.getType() == 1){
			if(output.getUserID() == YueyunClient.getSelfId()){
				ClassDataManager.getClassTable().deleteClass(output.getClassID());
			}else{
				ClassDataManager.getClassMemberTable().delete(cid, output.getUserID());
			}
			
		}else if(output.getType() == 2){
			if(output.getUserID() == YueyunClient.getSelfId()){
				YueyunClient.getClassSercice().syncClassList(null);
			}else{
				YueyunClient.getClassSercice().reqGetClassUser(cid, output.getUserID(), null);
			}
		
		}else if(output.getType() == 5){
			ClassDataManager.getClassTable().deleteClass(output.getClassID());
		}else if( output.getType() == 3){
			YueyunClient.getClassSercice().reqGetClassUser(cid, output.getUserID(), null);
		}else if(output.getType() == 4){
			YueyunClient.getClassSercice().reqGetClassEntity(cid, null);
		}

		// Reached for every non-null change, unknown codes included.
		notifyUIObj(ClassCid.NOTIFY_USER_CHANGE, output);
	}

	/**
	 * 处理与我相关的用户列表，学生身份的用户再请求其班级
	 * 
	 * @param param
	 */
	public void handleMyAboutUserList(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// Users are stored, and a class request is sent for each user whose property is 0.
				// For example, three users with properties 0, 1 and 0 give two requests.
				List<MyAboutUser> list = ClassResponseParser.parseMyAboutUserList(param.getParam());
				if(list != null){
					//数据入库
					ClassDataManager.getMyAboutUserTable().saveAll(list);
					for(int i=0;i<list.size();i++){
						MyAboutUser user = list.get(i);
						if(user.getUserProperty() == 0){
							YueyunClient.getClassSercice().reqStudentClass(user.getUserIDD(), null);
						}
					}
				}
				// The request time is saved even when the list is null. The key joins
				// "reqMyAboutUser" with the self id, so self id 7 gives "reqMyAboutUser7".
				RequestStateManager.getInstance().saveRequestTime(ClassCid.funcId(ClassCid.ABOUT_USERS), DateUtil.currentTime(), "reqMyAboutUser" + YueyunClient.getSelfId());
				return list;
			}
		});
	}

	public void handleOrgList(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// Organisations are parsed by OrgResponseParser, stored in ArticleDataManager's
				// org table, and reported under RECOMMEND_ORG.
				List<OrgEntity> list = OrgResponseParser.parseOrgList(param.getParam());
				if(list != null){
					//数据入库
					ArticleDataManager.getOrgTable().saveAll(list);
				}
				notifyUIObj(ClassCid.funcId(ClassCid.RECOMMEND_ORG), list);
				return list;
			}
		});
	}

	/**
	 * 课程背景审核
	 * 
	 * @param param
	 */
	public void handleTextResult(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// The text reported under AUDIT_HANDLE is the one stored with the request, not
				// data parsed from the response.
				String text = (String) getParam(param
						.getMsgId());
				notifyUIObj(ClassCid.funcId(ClassCid.AUDIT_HANDLE), text);
				return text;
			}
		});
	}
	
	/**
	 * 处理删除班级
	 * @param param
	 */
	public void handleClassRemoved(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// Deletes the class whose id arrives in fiid, then reports DISSOLVE with no
				// payload.
				ClassDataManager.getClassTable().deleteClass(param.getFiid());
				notifyUIObj(ClassCid.funcId(ClassCid.DISSOLVE), null);
				return null;
			}
		});
	}

	/**
	 * 处理新发表的作业信息
	 */
	public void handleHomeWorkPush(RspParam param) {
		// The parser does not receive the class id, so it is taken from fiid and set on the entity
		// afterwards.
		int classId = param.getFiid();
		SyncTimeStore.getInstance().setHasNewClassInfo(YueyunClient.getAppContext(), true);
		HomeWorkEntity entity = ClassResponseParser.parseHomeWork(param.getParam());
		entity.setClassID(classId);
		//数据入库
		ClassDataManager.getClassInfoTable().save(entity.getId(), ClassInfoType.TYPE_HOMEWORK , entity.getTimestamp());
		ClassDataManager.getHomeWorkTable().save(entity);	
		notifyUIObj(ClassCid.NOTIFY_CLASS_INFO, new ClassInfoChangeNotify(ClassInfoChangeNotify.Type.ADD, entity));
	}

	/**
	 * 处理活动推送
	 * @param param
	 */
	public void handleActivityPush(RspParam param) {
		// Activity info is flagged before parsing. A non-null activity is stored and its detail
		// requested by content id. The UI is notified under ACTIVITY_PUSH even when parsing gave
		// null.
		YueyunClient.getClassSercice().configActivityInfo(true);
		ActivityDeatilEntity entity = ClassResponseParser.parseActivity(param.getParam());
		if(entity != null){
			//数据入库
			ClassDataManager.getActivityTable().save(entity);
			YueyunClient.getClassSercice().reqActivityDetail(entity.getContentID(), null);
		}
		notifyUIObj(ClassCid.funcId(ClassCid.ACTIVITY_PUSH), entity);
	}

	/**
	 * 处理活动详情
	 * @param param
	 */
	public void handleActivityDetail(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// A non-null detail is saved to the activity table. The UI is notified under
				// ACTIVITY_DETAIL with whatever the parser returned.
				ActivityDeatilEntity entity = ClassResponseParser.parseActivityDetail(param.getParam());
				if(entity != null){
					//数据入库
					ClassDataManager.getActivityTable().save(entity);
				}
				notifyUIObj(ClassCid.funcId(ClassCid.ACTIVITY_DETAIL), entity);
				return entity;
			}
		});
	}

	public void handleActivityAck(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				notifyUIObj(ClassCid.funcId(ClassCid.ACTIVITY_SUBMIT), null);
				return null;
			}
		});
	}

	public void handleActivityIntResult(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// The parsed value is reported under ACTIVITY_VALUE and returned.
				int value = ClassResponseParser.parseActivityIntResult(param.getParam());
				notifyUIObj(ClassCid.funcId(ClassCid.ACTIVITY_VALUE), value);
				return value;
			}
		});
	}

	/**
	 * 处理学校通知文章列表，从头获取时替换本地数据
	 * @param param
	 */
	public void handleSchoolNoticeList(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// lastTime is the request's paging time as a string. A value of 0 means the list
				// was fetched from the start, so the table is cleared and replaced. Any other
				// value leaves stored notices untouched and only notifies the UI.
				String lastTime = (String) getParam(param.getMsgId());
				List<ContentArtical> list = ClassResponseParser.parseContentArticleList(param.getParam());
				// The fetch time is saved before the list is stored, whichever branch follows.
				SyncTimeStore.getInstance().saveSchoolNoticeTime(YueyunClient.getAppContext(), DateUtil.currentTime());
				if(Long.parseLong(lastTime) == 0L){
					ArticleDataManager.getSchoolNoticeTable().clear();
					ArticleDataManager.getSchoolNoticeTable().saveAll(list);
				}
				notifyUIObj(ClassCid.funcId(ClassCid.PRODUCT_DATA), list);
				return list;
			}
		});
	}

	public void handleSchoolArticleList(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// School articles are saved by merging, with no clear, and then reported under
				// SCHOOL_ARTICLE.
				List<ContentArtical> list = ClassResponseParser.parseContentArticleList(param.getParam());
				ArticleDataManager.getSchoolArticleTable().saveAll(list);
				notifyUIObj(ClassCid.funcId(ClassCid.SCHOOL_ARTICLE), list);
				return list;
			}
		});
	}

	public void handleSchoolNoticePush(RspParam param) {
		// No payload is parsed. The handler only flags that a school notice exists and notifies
		// the UI with no object.
		YueyunClient.getClassSercice().configSchoolNotice(true);
		notifyUI(ClassCid.NOTIFY_SCHOOL_NOTICE);
	}

	public void handleRecommendClassList(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// Recommended classes are reported and returned but not stored.
				List<RecommendClassEntity> list = ClassResponseParser.parseRecommendClassList(param.getParam());
				notifyUIObj(ClassCid.funcId(ClassCid.RECOMMEND_CLASS), list);
				return list;
			}
		});
	}

	public void handleTrackRecordPush(RspParam param) {
		// A non-null record gets its class id from fiid, is stored, is indexed as
		// TYPE_TRACK_RECORD and is reported as ADD.
		TrackRecordEntity entity = ClassResponseParser.parseTrackRecord(param.getParam());
		if(entity != null){
			entity.setClassID(param.getFiid());
			//数据入库
			ClassDataManager.getTrackRecordTable().save(entity);
			ClassDataManager.getClassInfoTable().save(entity.getId(), ClassInfoType.TYPE_TRACK_RECORD, entity.getTimestamp());
			notifyUIObj(ClassCid.NOTIFY_CLASS_INFO, new ClassInfoChangeNotify(ClassInfoChangeNotify.Type.ADD, entity));
		}
	}

	public void handleGrowingAlbumPush(RspParam param) {
		// The growing album is parsed with the class id from fiid, then stored, indexed and
		// reported only when non-null.
		GrowingAlbumEntity entity = ClassResponseParser.parseGrowingAlbum(param.getParam(), param.getFiid());
		if(entity != null){
			//数据入库
			ClassDataManager.getGrowingAlbumTable().save(entity);
			ClassDataManager.getClassInfoTable().save(entity.getId(), ClassInfoType.TYPE_GROWING_ALBUM, entity.getTimestamp());
			notifyUIObj(ClassCid.NOTIFY_CLASS_INFO, new ClassInfoChangeNotify(ClassInfoChangeNotify.Type.ADD, entity));
		}
	}

	/**
	 * Passes the response through commonHandle with no storage or UI notify.
	 */
	public void handleSilentAck(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				return null;
			}
		});
	}

	public void handleClassDataResult(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// The parsed class data is the handler's only output. It is neither stored nor
				// sent to the UI.
				return ClassResponseParser.parseClassData(param.getParam(), param.getFiid());
			}
		});
	}

	public void handleDataResult(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// Like handleClassDataResult, but the parser gets only the payload and no class
				// id.
				return ClassResponseParser.parseData(param.getParam());
			}
		});
	}

	/**
	 * 处理空数据
	 */
	public void handleNullCircleCheck(RspParam param) {
		// The circle entry stored with the request must exist. Without it the response is dropped
		// before commonHandle.
		final ClassCircleEntity entity = (ClassCircleEntity) getParam(param.getMsgId());
		if(entity == null){
			return;
		}
		commonHandle(param, new RspHandle() {			
			@Override
			public Object onSuccess() {
				return null;
			}
		});
	}


	/**
	 * 处理班级新增推送
	 * 
	 * @param param
	 */
	public void handleClassCirclePush(RspParam param) {
		// The new-info flag is set before parsing. The class id comes from fiid.
		SyncTimeStore.getInstance().setHasNewClassInfo(YueyunClient.getAppContext(), true);
		int classId = param.getFiid();
		ClassCircleEntity entity = ClassResponseParser.parseClassCircle(param.getParam(), classId);
		String fileId = entity.getTxtFileId();
		// Reuses an already downloaded text file, as handleNoticePush does, so the stored circle
		// entry includes its text.
		if(!TextUtils.isEmpty(fileId) && YFileHelper.isTxtExist(fileId)){
			String filePath = YFileHelper.getPathByName(YFileHelper.makeTxtName(fileId));
			String content = YFileHelper.readToString(filePath);
			entity.setTxtDownload(true);
			entity.setTxtString(content);
		}
		
		//数据入库
		ClassDataManager.getClassInfoTable().save(entity.getId(), ClassInfoType.TYPE_CLASS_CIRCLE, entity.getTimestamp());
		ClassDataManager.getClassCircleTable().save(entity);
		ClassDataManager.getCircleSyncTable().save(entity);
		notifyUIObj(ClassCid.NOTIFY_CIRCLE, new ClassCircleChangeNotify(entity, ClassCircleChangeNotify.Type.ADD));
		notifyUIObj(ClassCid.NOTIFY_CLASS_INFO, new ClassInfoChangeNotify(ClassInfoChangeNotify.Type.ADD, entity));
	}

	/**
	 * 处理请求班级圈列表
	 * 
	 * @param param
	 */
	public void handleClassCircleList(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// Circle entries are stored for the class in fiid. onSuccess returns null, so the
				// list is not handed on.
				List<ClassCircleEntity> list = ClassResponseParser.parseCircleList(param.getFiid(),
						param.getParam());
				if(list != null){
					//数据入库
					ClassDataManager.getClassCircleTable().saveAll(list);
				}
				return null;
			}
		});
	}
	
	/**
	 * 从指定班级开始同步班级圈
	 * @param param
	 */
	public void handleClassCircleListSync(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				int classID = param.getFiid();
				// The sync list is saved together with its class id from fiid.
				List<ClassCircleEntity> list = ClassResponseParser.parseCircleSyncList(classID ,param.getParam());
				
				//数据入库
				ClassDataManager.getCircleSyncTable().saveAll(classID, list);
				return null;
			}
		});
	}
	

	/**
	 * 处理获取班级详情
	 */
	public void handleClassCircleDetail(RspParam param) {
		// The circle id comes from the request context. An empty id logs and returns before
		// commonHandle.
		final String circleId = (String) getParam(param.getMsgId());
		if (TextUtils.isEmpty(circleId)) {
			YLog.e("handleClassCircleDetail local param error");
			return;
		}
		
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// Only the content is updated, and the row is re-read. The same entity then goes
				// out as a circle CHANGE and as a class info UPDATE.
				String content = ClassResponseParser.parseCircleDetail(param.getParam());
				//数据入库
				ClassDataManager.getClassCircleTable().updateContent(circleId, content);
				ClassCircleEntity entity = ClassDataManager.getClassCircleTable().query(circleId);
				
				ClassCircleChangeNotify notify = new ClassCircleChangeNotify(entity, ClassCircleChangeNotify.Type.CHANGE);
				notifyUIObj(ClassCid.NOTIFY_CIRCLE, notify);
				
				ClassInfoChangeNotify notify2 = new ClassInfoChangeNotify(ClassInfoChangeNotify.Type.UPDATE, entity);
				notifyUIObj(ClassCid.NOTIFY_CLASS_INFO, notify2);
				return null;
			}
		});
	}

	/**
	 * 处理文件、图片、作业的阅读回执
	 * 
	 * @param param
	 */
	public void handleContentIsRead(RspParam param) {
		// The context pair holds a source id and its ClassInfoType. A missing pair logs and
		// returns.
		final Pair<String, ClassInfoType> pair = (Pair<String, ClassInfoType>) getParam(param
				.getMsgId());
		if(pair == null){
			YLog.e("handleContentIsRead local param error");
			return;
		}
		
		commonHandle(param, new RspHandle() {
			
			@Override
			public Object onSuccess() {
				String srcId = pair.first;
				ClassInfoType type = pair.second;
				ClassInfoEntity entity = null;
				
				// Homework, files, notices and exam records are marked read and re-read. For any
				// other type the entity stays null, yet the UPDATE notification is still sent with
				// that null.
				if(type == ClassInfoType.TYPE_HOMEWORK){
					ClassDataManager.getHomeWorkTable().markRead(srcId);
					entity = ClassDataManager.getHomeWorkTable().query(srcId);
					
				}else if(type == ClassInfoType.TYPE_FILE){
					ClassDataManager.getClassFileTable().markRead(srcId);
					entity = ClassDataManager.getClassFileTable().query(srcId);
					
				}else if(type == ClassInfoType.TYPE_NOTIFY){
					ClassDataManager.getAfficheTable().markRead(srcId);
					entity = ClassDataManager.getAfficheTable().query(srcId);
					
				}else if(type == ClassInfoType.TYPE_EXAM_RECORD){
					ClassDataManager.getExamRecordTable().markRead(srcId);
					entity = ClassDataManager.getExamRecordTable().query(srcId);
				}
				
				ClassInfoChangeNotify notify = new ClassInfoChangeNotify( ClassInfoChangeNotify.Type.UPDATE, entity );
				notifyUIObj(ClassCid.NOTIFY_CLASS_INFO, notify);
				
				return null;
			}
		});
		
	}

	/**
	 * 处理文件、通知、作业回执推送
	 * 
	 * @param param
	 */
	public void handleContentReadPush(RspParam param) {
		
		// A read receipt push. The fiid is set as the reader id before the receipt is stored and
		// reported under CONTENT_READ_PUSH.
		ContentRead contentRead = ClassResponseParser.parseContentRead(param.getParam());
		if(contentRead != null){
			contentRead.setReadIID(param.getFiid());
			
			//通知内容已读列表界面更新
			ClassDataManager.getContentReadTable().save(contentRead);
			
			notifyUIObj(ClassCid.funcId(ClassCid.CONTENT_READ_PUSH), contentRead);
		}
	}

	/**
	 * 处理进入班级资格检查回调
	 * 
	 * @param param
	 */
	public void handleClassInfoAck(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				notifyUIObj(ClassCid.funcId(ClassCid.INVITE), null);
				return null;
			}
		});
	}

	/**
	 * 处理待审核列表查询回调
	 * 
	 * @param param
	 */
	public void handleAuditUserList(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// Users awaiting audit are reported and returned but not stored.
				List<AuditUserEntity> output = ClassResponseParser
						.parseAuditUserList(param.getParam());
				notifyUIObj(ClassCid.funcId(ClassCid.AUDIT_LIST), output);
				return output;
			}
		});
	}

	/**
	 * 处理待审核列表推送
	 * 
	 * @param param
	 */
	public void handleAuditUserPush(RspParam param) {
		// Both the new-class-info flag and the new-audit-user flag are set before parsing. They
		// stay set even when parsing gives null and the handler returns.
		SyncTimeStore.getInstance().setHasNewClassInfo(YueyunClient.getAppContext(), true);
		SyncTimeStore.getInstance().setHasNewAuditUser(YueyunClient.getAppContext(), true);
		// The user is parsed with the class id from fiid, then stored and reported under
		// NOTIFY_AUDIT.
		AuditUserEntity output = ClassResponseParser.parseAuditUser(param.getParam(),
				param.getFiid());
		if (output == null) {
			return;
		}
		
		//数据入库
		ClassDataManager.getAuditUserTable().save(output);
		notifyUIObj(ClassCid.NOTIFY_AUDIT, output);
	}

	/**
	 * 处理 家校互联文章列表
	 */
	public void handleArticleList(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// Articles are stored when non-null and reported under TEACHER_DATA in either
				// case.
				List<ContentArtical> list = ClassResponseParser
						.parseArticleList(param.getParam());
				if(list != null){
					//数据入库
					ClassDataManager.getArticleTable().saveAll(list);
				}
				notifyUIObj(ClassCid.funcId(ClassCid.TEACHER_DATA), list);
				return list;
			}
		});
	}

	/**
	 * 处理空数据
	 */
	public void handleNullSuccess(RspParam param) {
		// Passes the response through commonHandle with no storage or UI notify. handleNullResult
		// below has the same body.
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				return null;
			}
		});
	}

	/**
	 * 处理空数据
	 */
	public void handleNullResult(RspParam param) {
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				return null;
			}
		});
	}
	
	/**
	 * 处理相册列表回调
	 * @param param
	 */
	public void handleClassAlbumList(RspParam param){
		// The context pair supplies the class id as its first element. Without the pair the
		// response is dropped.
		final Pair<Integer, Long> pair = (Pair<Integer, Long>) getParam(param.getMsgId());
		if (pair == null) 
		{
			return;
		}
		commonHandle(param, new RspHandle() {
			
			@Override
			public Object onSuccess() {
				int classId = pair.first;
				long timestamp = pair.first;
				
				// Albums are parsed with the class id from the context and stored. onSuccess
				// returns null, and no UI notify is sent.
				List<ClassAlbumEntity> list = ClassResponseParser.parseClassAlbumList(param.getParam(), classId);
				if(list != null){	
					//数据入库
					ClassDataManager.getClassAlbumTable().saveAll(list);
				}
			
				return null;
			}
		});
	}

	/**
	 * 处理点赞相关
	 * 
	 * @param
	 */
	public void handlePraiseCircle(RspParam param) {
		// Only checks that the circle id stored with the request is present. A success needs no
		// local update here.
		final String circleId = (String) getParam(param.getMsgId());
		if(TextUtils.isEmpty(circleId)){
			YLog.e("handlePraiseCircle local param error");
			return;
		}
		
		commonHandle(param, new RspHandle() {			
			@Override
			public Object onSuccess() {
				return null;
			}
		});

	}

	/**
	 * 处理点赞推送
	 * @param param
	 */
	public void handlePraisePush(RspParam param){
		// In this push the fiid is the id of the praising user, not a class id.
		String circleId = ClassResponseParser.parsePraiseCircleId(param.getParam());
		int userId = param.getFiid();
		//变更本地数据
		ClassDataManager.getClassCircleTable().addPraise(circleId, userId);
		ClassCircleEntity entity = ClassDataManager.getClassCircleTable().query(circleId);
		notifyUIObj(ClassCid.NOTIFY_CIRCLE, new ClassCircleChangeNotify(entity, ClassCircleChangeNotify.Type.CHANGE));
		notifyUIObj(ClassCid.NOTIFY_CLASS_INFO, new ClassInfoChangeNotify(ClassInfoChangeNotify.Type.UPDATE, entity));
	}

	public void handleCirclePraiseList(RspParam param) {
		final String circleId = (String) getParam(param.getMsgId());
		if(TextUtils.isEmpty(circleId)){
			YLog.e("handleCirclePraiseListGet local param error");
			return;
		}
		
		commonHandle(param, new RspHandle() {			
			@Override
			public Object onSuccess() {
				// The praising user ids are stored against the circle id from the request context.
				List<Integer> list = ClassResponseParser.parsePraiseList(param.getParam());
				if(list != null){
					//数据入库
					ClassDataManager.getClassCircleTable().savePraiseList(circleId, list);
				}
				return null;
			}
		});
	}

	public void handleExaminationList(RspParam param)
	{
		commonHandle(param, new RspHandle()
		{

			@Override
			public Object onSuccess()
			{
				// The exam list is reported under EXAM_RESULT and returned. It is not stored.
				List<Examination> examinationList =ClassResponseParser.parseExaminationList(param.getParam());
				notifyUIObj(ClassCid.funcId(ClassCid.EXAM_RESULT), examinationList);
				return examinationList;
			}
		});
	}
	
	public void handleExamRecordList(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// Exam records are parsed with the class id from fiid, stored when non-null, and
				// reported under EXAM_LIST.
				List<ClassExamRecordEntity> examRecordList = ClassResponseParser.parseExamRecordList(param.getParam(), param.getFiid());
				if(examRecordList != null){
					//数据入库
					ClassDataManager.getExamRecordTable().saveAll(examRecordList);
				}
				notifyUIObj(ClassCid.funcId(ClassCid.EXAM_LIST), examRecordList);
				return examRecordList;
			}
		});
	}
	
	public void handleExamRecordPush(RspParam param){
		// A non-null record is stored, indexed as TYPE_EXAM_RECORD and reported as a class info
		// ADD.
		ClassExamRecordEntity entity = ClassResponseParser.parseExamRecord(param.getParam(), param.getFiid());
		if(entity != null){
			//数据入库
			ClassDataManager.getExamRecordTable().save(entity);
			ClassDataManager.getClassInfoTable().save(entity.getId(), ClassInfoType.TYPE_EXAM_RECORD, entity.getTimestamp());
			
			notifyUIObj(ClassCid.NOTIFY_CLASS_INFO, new ClassInfoChangeNotify(ClassInfoChangeNotify.Type.ADD, entity));
		}
	}
	
	public void handleClassCircleChange(RspParam param){
		// The parse result is discarded. Nothing is stored and nothing is notified.
		ClassResponseParser.parseCircleChange(param.getParam());
	}

	public void handleClassAlbumPush(RspParam param){
		// The album's class id comes from fiid after parsing. The TYPE_CREATE notification is sent
		// even when the entity is null.
		ClassAlbumEntity entity = ClassResponseParser.parseClassAlbum(param.getParam());
		
		if(entity != null){	
			entity.setClassId(param.getFiid());
			//数据入库
			ClassDataManager.getClassAlbumTable().save(entity);
		}
		
		ClassAlbumChangeNotify notify = new ClassAlbumChangeNotify(ClassAlbumChangeNotify.Type.TYPE_CREATE, entity);
		notifyUIObj(ClassCid.NOTIFY_ALBUM, notify);
	}
	
	public void handleCreateAlbum(RspParam param){
		// The album built by the request is filled in from the response and saved. Its id becomes
		// the result.
		final ClassAlbumEntity entity = (ClassAlbumEntity) getParam(param.getMsgId());
		if(entity == null){
			YLog.e("handleCreateClassAlbum local param error");
			return;
		}
		
		commonHandle(param, new RspHandle() {			
			@Override
			public Object onSuccess() {
				ClassResponseParser.parseCreateAlbum(param.getParam(), entity);
				ClassDataManager.getClassAlbumTable().save(entity);
				return entity.getId();
			}
		});
	}

	/**
	 * 处理班群相册相片上传
	 * 
	 * @param param
	 */
	public void handlePubAlbumPicsPush(RspParam param)
	{
		// The class id from fiid is passed to the parser. A null result logs and returns before
		// the new-info flag is set.
		int classId = param.getFiid();
		ClassAlbumInfoEntity entity = ClassResponseParser.parseAlbumInfo(param.getParam(), classId);
		if (entity == null)
		{
			YLog.e("handlePubAlbumPicsPush param error");
			return;
		}
		SyncTimeStore.getInstance().setHasNewClassInfo(YueyunClient.getAppContext(), true);
		String albumId = entity.getId();
		long timestamp = entity.getTimestamp();
		List files = entity.getFiles();
		// 保存班级图片列表
		ClassDataManager.getClassAlbumTable().savePics(albumId, files);
		ClassDataManager.getAlbumInfoTable().save(entity);

		ClassAlbumEntity inEntity = ClassDataManager.getClassAlbumTable().query(albumId);
		// 通知
		notifyUIObj(ClassCid.NOTIFY_ALBUM, new ClassAlbumChangeNotify(ClassAlbumChangeNotify.Type.TYPE_DATA_CHANGE, inEntity));
		// The class info index row is written after the album notification and before the class
		// info ADD. That ADD carries the info entity, not the album.
		ClassDataManager.getClassInfoTable().save(albumId, ClassInfoType.TYPE_CLASS_ALBUM, timestamp);
		notifyUIObj(ClassCid.NOTIFY_CLASS_INFO, new ClassInfoChangeNotify(ClassInfoChangeNotify.Type.ADD, entity));
	}

	public void handleAlbumPicsResult(RspParam param){
		// commonHandle runs only when the request context is present. Otherwise the response is
		// dropped.
		if ((Pair) getParam(param.getMsgId()) != null) {
			commonHandle(param, new RspHandle() {

				@Override
				public Object onSuccess() {
					return null;
				}
			});
		}
	}

	/**
	 * 获取需要单个班级 单个相册 的 增量更新 pic
	 * @param param
	 */
	public void handleClassAlbmSync(RspParam param){
		// The bean stored with the request names the class, the album and the paging time of this
		// incremental picture sync.
		final AlbumPicsSyncBean bean = (AlbumPicsSyncBean) getParam(param.getMsgId());
		if (bean == null) {
			return;
		}
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				int classId = bean.getClassId();
				String albumId = bean.getAlbumId();
				bean.getTimestamp();
				List list = ClassResponseParser.parseAlbumPicList(classId, albumId, param.getParam());
				
				// The pictures are added to the album row and also stored in the album picture
				// table under the album id.
				ClassDataManager.getClassAlbumTable().savePics(classId, albumId, list);
				ClassDataManager.getAlbumPicTable().saveAll(list, albumId);
				ClassAlbumEntity albumEntity = ClassDataManager.getClassAlbumTable().query(albumId);
				// Only a first page of a stored album: a later page is appended by its callback,
				// and a null album would make the album screen ask again.
				if (albumEntity != null && bean.getTimestamp() <= 0) {
					notifyUIObj(ClassCid.NOTIFY_ALBUM, new ClassAlbumChangeNotify(ClassAlbumChangeNotify.Type.TYPE_DATA_CHANGE, albumEntity));
				}
				return null;
			}
		});
	}
	
	public void handleDissertationList(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// Dissertations are reported under DISSERTATION_LIST and returned. They are not
				// stored.
				List<DissertationEntity> list = ClassResponseParser.parseDissertationList(param.getParam());
				
				notifyUIObj(ClassCid.funcId(ClassCid.DISSERTATION_LIST), list);
				return list;
			}
		});
	}
	
	public void handleDissertationAck(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				
				// The acknowledgement is reported under DISSERTATION_PUB with no payload.
				notifyUIObj(ClassCid.funcId(ClassCid.DISSERTATION_PUB), null);
				return null;
			}
		});
	}
	
	public void handleDissertationPush(RspParam param){
		// The new-info flag is set first. The class id from fiid is then set on the parsed
		// dissertation before it is stored, indexed and reported as ADD.
		SyncTimeStore.getInstance().setHasNewClassInfo(YueyunClient.getAppContext(), true);
		DissertationEntity disserEntity = ClassResponseParser.parseDissertation(param.getParam());
		disserEntity.setClassID(param.getFiid());
		
		ClassDataManager.getDissertationTable().save(disserEntity);
		ClassDataManager.getClassInfoTable().save(disserEntity.getId(), ClassInfoType.TYPE_CLASS_DISSERTATION, disserEntity.getTimestamp());

		notifyUIObj(ClassCid.NOTIFY_CLASS_INFO, new ClassInfoChangeNotify( ClassInfoChangeNotify.Type.ADD, disserEntity));
	}
	
	public void handleDeleteAck(RspParam param){
		commonHandle(param, new RspHandle() {

			@Override
			public Object onSuccess() {
				// The acknowledgement is reported under DELETE with no payload.
				notifyUIObj(ClassCid.funcId(ClassCid.DELETE), null);
				return null;
			}
		});
		
	}
	
	
	@Override
	public void onStatusChanged() {
		

	}
	
	/**
	 * Each call returns the ClassShareState singleton, so state set in one handler is seen by all
	 * the others.
	 */
	public ClassShareState getShare(){
		return ClassShareState.getInstance();
	}
	
	
}
