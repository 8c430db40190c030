/*
 * Wraps an OrmLite SQLCipher open helper around one entity type and one database file. The
 * constructor reads the entity class from the subclass's generic type arguments and builds the Dao
 * at once; close drops it and getDao rebuilds it on demand. onCreate chooses which tables to
 * create by matching the file name against names from CacheConfig, and getDatabasePath places
 * files under the configured db folder.
 */
package cn.mellerex.btsp.enhanced.android.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.dto.RawResults;
import cn.mellerex.btsp.enhanced.android.db.entity.ConferenceHistoryEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.MobileBehaviorStatEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.OftenContacts;
import cn.mellerex.btsp.enhanced.android.db.entity.PublicNumberEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.util.L;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.sqlcipher.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * 操作数据库的BaseDao类
 * @param <T>
 * @param <PK>
 */
public abstract class BaseDao<T, PK extends Serializable> extends OrmLiteSqliteOpenHelper {

	protected Context context;

	protected Class<T> clazz;

	protected Dao<T, PK> dao;

	private final int mNewVersion;// 新版本由程序传入

	/**
	 * 数据库文件名称
	 */
	protected String databaseName;

	public final boolean ORDER_TYPE_ASC = true;
	public final boolean ORDER_TYPE_DESC = false;

	private SQLiteDatabase mDatabase = null;
	private boolean mIsInitializing = false;

	@SuppressWarnings("unchecked")
	public BaseDao(Context context, String databaseName, int oldVersion) {
		super(context, databaseName, null, oldVersion);
		this.context = context;
		this.databaseName = databaseName;
		this.mNewVersion = oldVersion;
		// The cast needs the concrete class to extend BaseDao directly with type arguments, as
		// ConferenceHistoryDao and the anonymous class in DbUtil do; otherwise it throws
		// ClassCastException.
		ParameterizedType pt=(ParameterizedType)this.getClass().getGenericSuperclass();
		this.clazz = (Class<T>) pt.getActualTypeArguments()[0];
		L.d("mcm", "clazz=" + clazz + ", databaseName=" + databaseName);
		// A failure here is only logged, which leaves dao null until a later getDao call succeeds.
		getDao();
	}

	@Override
	public void close() {
		super.close();
		dao = null;
	}
	
	/**
	 * The file name decides which tables are made: a name may match more than one check, and a
	 * name matching none gets no table. Creation errors are logged, not thrown.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			L.d("mcm", "-base dao onCreate---");
			String curDbName = CacheConfig.getUserDbName(context);
			if (curDbName.equals(databaseName)) {
				L.d("mcm", "-base dao onCreate---TokenEntity");
				TableUtils.createTableIfNotExists(connectionSource, TokenEntity.class);
			} 
			if ("public_numbers.db".equals(databaseName)) {
				TableUtils.createTableIfNotExists(connectionSource, PublicNumberEntity.class);
			}
			if (CacheConfig.getConferenceHistoryDbFileName(context)
					.equals(databaseName)) {
				L.d("mcm", "-base dao onCreate---ConferenceHistoryEntity");
				TableUtils.createTableIfNotExists(connectionSource, ConferenceHistoryEntity.class);
			}
			if (CacheConfig.getMobileBehaviorStatDbFileName(context)
					.equals(databaseName)) {
				L.d("mcm", "-base dao onCreate---MobileBehaviorStatEntity");
				TableUtils.createTableIfNotExists(connectionSource, MobileBehaviorStatEntity.class);
			}
		} catch (SQLException e) {
			L.e("mcm", "创建数据库失败", e);
			L.e("mcm", e.getMessage(), e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,int oldVersion, int newVersion) {
		
	}

	@Override
	public File getDatabasePath(String name) {
		File f = new File(CacheConfig.getDbFolder(context));
		if(!f.exists()){
			f.mkdirs();
		}
		File db = new File(f,name);
		L.d("mcm", "db path is "+db.getPath());
		return db;
	}
	
	/**
	 * Lazily fills dao from the helper's getDao(clazz); on failure the exception is logged and
	 * null is returned.
	 */
	public Dao<T, PK> getDao() {
		try {
			L.d("mcm", "----getDao()----");
			if(dao == null){
				L.d("mcm", "----this.dao == null----");
				dao = getDao(clazz);
			}
		} catch (Exception e) {
			L.e("mcm", e.getMessage(), e);
		} 
		return dao;
	}
	
	/**
	 * The parameter hides the clazz field, so the table of any entity on this connection source
	 * can be emptied.
	 */
	public void cleanTable(Class<?> clazz) throws SQLException{
		TableUtils.clearTable(connectionSource, clazz);
	}

	/**
	 * 分页查询
	 * @param page
	 * @param limit
	 * @return
	 */
	public long computeStartIdx(long page, long limit) {
		// Turns a 1-based page into a row offset: page 3 with limit 10 gives (3-1)*10 = 20. Values
		// at or below zero fall back to page 1 and limit 20, so page 2 with limit -5 gives 20.
		long startIdx = 0;
		page = page <= 0 ? 1 : page;
		limit = limit <= 0 ? 20 : limit;
		startIdx = (page - 1)*limit;
		return startIdx;
	}

	/**
	 * 把原生查询的结果集转换成后面便于使用的类
	 *
	 * @param res
	 */
	public RawResults coverResults(GenericRawResults<String[]> res) {
		// Copies the column names, the column count and all rows; any exception is logged and null
		// is returned.
		RawResults results = null;
		try {
			results = new RawResults(res.getColumnNames(),
					res.getNumberColumns(), res.getResults());
		} catch (Exception e) {
			L.e("mcm", e.getMessage(), e);
		}
		return results;
	}

	/**
	 * The base versions return null or 0, or do nothing; the anonymous subclass in
	 * DbUtil.getOftenDao overrides each often-contacts method here.
	 */
	public OftenContacts queryOftenContacts(String nodeCode, int assiCompanyId, int contactId){
		return null;

	}

	public List<OftenContacts> queryAll(long count){
		return null;

	}

	public void updateOftenContacts(OftenContacts oftenContacts){

	}

	public void addOftenContacts(OftenContacts oftenContacts){

	}

	public void updateOftenContacts(Collection<OftenContacts> oftenContacts){

	}

	public void delOftenContacts(int assiCompanyId, int departmentId, int contactId){

	}

	public void delete(){

	}

	public int sum(){
		return 0;
	}
}
