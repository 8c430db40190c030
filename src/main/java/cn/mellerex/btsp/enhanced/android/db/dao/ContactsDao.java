/*
 * Reads and writes the CONTACTS table of a per-account SQLite database through ORMLite, storing
 * phone numbers encrypted with MobileEncryptor and decrypting them with decryptNumbers on the way
 * out. A token constructor picks the database file from the token's node code and company id. It
 * keeps the token for later queries and adds a NODE_CODE column to tables that lack it. Most
 * queries AND a SERIAL_NUMBER clause built from the token's comma-separated groupFilterScope when
 * isGroupFilter is 1, and the Set-based mobile lookup also checks each row with filterContact.
 * addContacts and updateContact encrypt the four number fields in place, and addContacts and
 * addAll run their inserts in one transaction closed by endTransaction.
 */
package cn.mellerex.btsp.enhanced.android.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.MobileDecrypt;
import cn.mellerex.btsp.enhanced.android.util.MobileEncryptor;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.cndatacom.framework.util.CollectionUtils;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Typed on ContactsEntity with Long ids; getDao and getReadableDatabase come from BaseDao and act
 * on the database file chosen by the constructor.
 */
public class ContactsDao extends BaseDao<ContactsEntity, Long> {
	
	private int contactIdIdx = -1;
	private int nameIdx = -1;
	private int sortKeyIdx = -1;
	private int mobile1Idx = -1;
	private int mobile2Idx = -1;
	private int officePhoneIdx = -1;
	private int homePhoneIdx = -1;
	private int departmentNameIdx = -1;
	private int emailIdx = -1;
	private int curNumberIdx = -1;
	/**
	 * Columns read by queryContactsByKeyword; aliasing _ID to _id gives the cursor a column named
	 * _id, which the mapping loop reads by that name.
	 */
	private final String[] eContactListCols = {"_ID as _id", "CONTACT_ID", "NAME", "SORT_KEY", "POSITION", "MOBILE1",
			"MOBILE2", "OFFICE_PHONE", "HOME_PHONE", "DEPARTMENT_ID", "DEPARTMENT_NAME", "EMAIL", "COMPANY_NAME", "SEX",
			"ISOPEN", "ISSHOW"};




	/**
	 * Opens the user database named by CacheConfig and leaves token null, so methods that read the
	 * token field need one of the token constructors.
	 */
	public ContactsDao(Context context) {
		super(context, CacheConfig.getUserDbName(context), 1);
	}
	
	/**
	 * Account whose node code, company id and group filter settings shape the queries; set only by
	 * the two constructors below.
	 */
	private TokenEntity token;
	public ContactsDao(Context context,TokenEntity token) {
		// Each node code and company id pair maps to its own database file, so two tokens read
		// separate CONTACTS tables.
		super(context, CacheConfig.getDbFileName(token.nodeCode, token.assiCompanyId), 1);
		// 获取dao后马上缓存下对应的token
		this.token = token;
		// Runs on every construction; once the column exists, later constructions return after the
		// check.
		addNodeCodeColumn(token.nodeCode);
	}
	
	public ContactsDao(Context context,AccountTokenModel accountTokenModel) {
		super(context, CacheConfig.getDbFileName(accountTokenModel.getNodeCode(), accountTokenModel.getAssiCompanyId()), 1);
		// Converted to a TokenEntity so this dao holds the same token shape as the constructor
		// above.
		this.token = ModelChangeUtils.accountTokenToToken(accountTokenModel);
		addNodeCodeColumn(token.nodeCode);
	}
	
	/**
	 * Reads the CREATE statement SQLite keeps in sqlite_master for CONTACTS and returns if it
	 * already names NODE_CODE; otherwise it adds the column and stamps every existing row with
	 * nodeCode. Any failure is printed and swallowed, so construction does not fail here.
	 */
	private void addNodeCodeColumn(String nodeCode){
		try {
			GenericRawResults<String[]> obj = getDao().queryRaw("select sql from sqlite_master where tbl_name=" + 
					"'" + "CONTACTS" + "'" + " and type='table'");
			
			if(obj != null){
				try {
					String[] raw = obj.getFirstResult();
					if(raw != null && raw.length > 0){
						// A plain text search of the stored CREATE statement, so any column whose
						// name contains NODE_CODE also counts.
						if(raw[0].contains("NODE_CODE")){
							return;
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					// Closed in finally so the raw result is released on both the early return and
					// the fall-through.
					obj.close();
				}
			}
			
			// Also reached when the check threw or found no row; if the column already exists the
			// ALTER throws, the outer catch takes it and the update is skipped.
			getDao().executeRaw("ALTER TABLE CONTACTS ADD NODE_CODE NVARCHAR");
			getDao().executeRaw("update CONTACTS set NODE_CODE=?", nodeCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据部门ID获取联系人列表
	 * @param departmentId
	 * @param orderMode 2-按拼音排序，其他-按级别排序
	 */
	public List<ContactsEntity> queryContactsEntityByDepartmentId(
			long departmentId, int orderMode, int pageNum, int pageSize) {

		List<ContactsEntity> contactsEntityList = null;
		try {
			
			Where<ContactsEntity, Long> where;
			// Pages count from 1: pageNum 3 with pageSize 20 gives offset 40 and limit 20, i.e.
			// rows 41 to 60 of the ordered result.
			long offset = (pageNum - 1) * pageSize;
			long limit = pageSize;
			
			// Mode 2 sorts by FIRST_WORD then SORT_KEY ascending; any other value sorts by
			// POWER_LEVEL ascending then CONTACT_ID descending. Both keep only ISSHOW rows of the
			// department.
			if (orderMode == 2) 
			{
				// 按拼音排序
				where = getDao().queryBuilder().offset(offset).limit(limit)
						.orderBy("FIRST_WORD", true)
						.orderBy("SORT_KEY", true)
						.where()
						.eq("DEPARTMENT_ID", departmentId)
						.and().eq("ISSHOW", true);
			} 
			else 
			{
				// 按职位级别排序
				where = getDao().queryBuilder().offset(offset).limit(limit)
						.orderBy("POWER_LEVEL", true)
						.orderBy("CONTACT_ID", false)
						.where()
						.eq("DEPARTMENT_ID", departmentId)
						.and().eq("ISSHOW", true);
				
			}
			
			// Builds an OR list that starts from 1=0 so it is valid with zero terms. For scope
			// "N0001A,-N0001B,X" it yields (1=0 or SERIAL_NUMBER like 'N0001A%' or
			// SERIAL_NUMBER='N0001B'); X is skipped for not starting with N0001, and if no entry
			// qualifies the clause is (1=0), which matches no row.
			if (token.isGroupFilter == 1 && !CollectionUtils.isEmpty(token.groupFilterScope)) {
				String groupFilterScope = token.groupFilterScope;
				String[] filterScopeArg = groupFilterScope.split(",");

				StringBuffer selection = new StringBuffer("(1=0");
				for (String filterScope : filterScopeArg) {
					if(!CollectionUtils.isEmpty(filterScope) && (filterScope.startsWith("N0001") || filterScope.startsWith("-N0001")))	{
						// A leading minus turns the entry into an exact match on the rest; other
						// entries match as prefixes of SERIAL_NUMBER.
						if(filterScope.startsWith("-N")){
							selection.append(" or ").append("SERIAL_NUMBER")
							.append("=").append("'")
							.append(escapeSqlLiteral(filterScope.substring(1)))// 去掉前面的 - 符号
							.append("'");
						}else{
							selection.append(" or ").append("SERIAL_NUMBER")
							.append(" like ").append("'")
							.append(escapeSqlLiteral(filterScope)+"%")
							.append("'");
						}
					}
				}
				selection.append(")");
				where.and().raw(selection.toString());
			}
			
			L.d("zhangsan", "sql="+where.getStatement());
			
			
			// Numbers come back encrypted and are decrypted in place on each non-null entity; the
			// list stays null only when the query throws.
			contactsEntityList = where.query();
			if(!CollectionUtils.collectionIsNullOrEmpty(contactsEntityList)){
				for (ContactsEntity ec : contactsEntityList) {
					if(ec != null){
						decryptNumbers(ec);
					}
				}
			}
		} catch (SQLException e) {
			L.e("zhangsan", e.getMessage(), e);
		}
		L.d("zhangsan", "contactsEntityList="+contactsEntityList);
		return contactsEntityList;
	}
	
	/**
	 * 根据多个token查询各自对应的联系人
	 * @param tokens
	 */
	public static List<ContactsEntity> queryContactByTokens(Context context,List<TokenEntity> tokens){
		
		// Stays empty rather than null, and gets at most one contact per token.
		List<ContactsEntity> decryptContacts = new ArrayList<ContactsEntity>();

		try {
			// Any exception ends the loop, so tokens after a failing one are not queried and the
			// partial list is returned.
			for (TokenEntity token : tokens) {
				// A new dao per token opens that token's own database and runs the NODE_CODE
				// column check on it.
				ContactsDao contactsDao = new ContactsDao(context, token);

                // memberId is looked up as CONTACT_ID, with that token's group filter applied.
                ContactsEntity ec = contactsDao.queryEContactByContactId(token.memberId, token.nodeCode, token.assiCompanyId);
				L.d("zhangsan", "ec==="+ec);
				L.d("zhangsan", "decrypted ec="+ec);
				if (ec != null) {
					// ModelChangeUtils.ContactsToContacts builds the stored entry from the
					// decrypted row and its token.
					decryptContacts.add(ModelChangeUtils.ContactsToContacts(ec, token));
				}
			}
		} catch (Exception e) {
			L.e("zhangsan", e.getMessage(), e);
		}
		return decryptContacts;
	}
	
	
	/**
	 * 根据同事contactId 查询联系人表
	 */
	public ContactsEntity queryEContactByContactId(long contactId, String nodeCode, int assiCompanyId) {
		ContactsEntity eContact = null;
		try {
			// Matches a visible row with this CONTACT_ID; in this overload the filter token is
			// fetched by node code and company id instead of read from the field.
			Where<ContactsEntity, Long> where = getDao().queryBuilder()
					.where()
					.eq("CONTACT_ID", contactId)
					.and().eq("ISSHOW", true);
			
			// 增加成员过率
			L.e("zhangsan", "增加成员过率");
			// This local token shadows the field, so the filter below uses whatever getToken
			// returns for this node code and company id.
			TokenEntity token = BTSPApplication.getInstance().getToken(nodeCode, assiCompanyId);
			L.d("zhangsan", "token.isGroupFilter="+token.isGroupFilter);
			// Same SERIAL_NUMBER OR list as in queryContactsEntityByDepartmentId, ANDed onto the
			// id match.
			if (token.isGroupFilter == 1 && !CollectionUtils.isEmpty(token.groupFilterScope)) {
				String groupFilterScope = token.groupFilterScope;
				String[] filterScopeArg = groupFilterScope.split(",");

				StringBuffer selection = new StringBuffer("(1=0");
				for (String filterScope : filterScopeArg) {
					if(!CollectionUtils.isEmpty(filterScope) && (filterScope.startsWith("N0001") || filterScope.startsWith("-N0001")))	{
						if(filterScope.startsWith("-N")){
							selection.append(" or ").append("SERIAL_NUMBER")
							.append("=").append("'")
							.append(escapeSqlLiteral(filterScope.substring(1)))// 去掉前面的 - 符号
							.append("'");
						}else{
							selection.append(" or ").append("SERIAL_NUMBER")
							.append(" like ").append("'")
							.append(escapeSqlLiteral(filterScope)+"%")
							.append("'");
						}
					}
				}
				selection.append(")");
				L.d("zhangsan", "selection.toString()="+selection.toString());
				where.and().raw(selection.toString());
			}
			
			
			L.d("zhangsan", "sql="+where.getStatement()+", where="+where.toString());
			List<ContactsEntity> contacts = where.query();
			// Only the first matching row is kept and decrypted; null comes back when nothing
			// matches or the query throws.
			if (!CollectionUtils.collectionIsNullOrEmpty(contacts)) {
				eContact = contacts.get(0);
				eContact = decryptNumbers(eContact);
			}
		} catch (SQLException e) {
			L.e("zhangsan", e.getMessage(), e);
		}

		return eContact;
	}
	
	/**
	 * 根据同事contactId 查询联系人表
	 */
	public ContactsEntity queryEContactByContactId(long contactId) {
		ContactsEntity eContact = null;
		try {
			// Same lookup as the overload above, but the group filter comes from the token held by
			// this dao.
			Where<ContactsEntity, Long> where = getDao().queryBuilder()
					.where()
					.eq("CONTACT_ID", contactId)
					.and().eq("ISSHOW", true);
			
			// 增加成员过率
			L.e("zhangsan", "增加成员过率");
			L.d("zhangsan", "token.isGroupFilter="+token.isGroupFilter);
			if (token.isGroupFilter == 1 && !CollectionUtils.isEmpty(token.groupFilterScope)) {
				String groupFilterScope = token.groupFilterScope;
				String[] filterScopeArg = groupFilterScope.split(",");

				StringBuffer selection = new StringBuffer("(1=0");
				for (String filterScope : filterScopeArg) {
					if(!CollectionUtils.isEmpty(filterScope) && (filterScope.startsWith("N0001") || filterScope.startsWith("-N0001")))	{
						if(filterScope.startsWith("-N")){
							selection.append(" or ").append("SERIAL_NUMBER")
							.append("=").append("'")
							.append(escapeSqlLiteral(filterScope.substring(1)))// 去掉前面的 - 符号
							.append("'");
						}else{
							selection.append(" or ").append("SERIAL_NUMBER")
							.append(" like ").append("'")
							.append(escapeSqlLiteral(filterScope)+"%")
							.append("'");
						}
					}
				}
				selection.append(")");
				L.d("zhangsan", "selection.toString()="+selection.toString());
				where.and().raw(selection.toString());
			}
			
			
			L.d("zhangsan", "sql="+where.getStatement()+", where="+where.toString());
			List<ContactsEntity> contacts = where.query();
			if (!CollectionUtils.collectionIsNullOrEmpty(contacts)) {
				eContact = contacts.get(0);
				eContact = decryptNumbers(eContact);
			}
		} catch (SQLException e) {
			L.e("zhangsan", e.getMessage(), e);
		}

		return eContact;
	}
	
	/**
	 * 根据号码查询联系人
	 * @param mobile
	 */
	public List<ContactsEntity> queryEContactByMobile(String mobile)
	{
		List<ContactsEntity> contacts = null;
		try
		{
			// Stored numbers are ciphertext, so the search value is encrypted first; an equality
			// match then needs the same number to encrypt to the same stored string.
			String number = MobileEncryptor.getEncryptString(mobile);
			
			// Any of the four number columns may hold the match.
			Where<ContactsEntity, Long> where = getDao().queryBuilder()
					.where()
					.eq("MOBILE1", number).or()
					.eq("MOBILE2", number).or()
					.eq("HOME_PHONE", number).or()
					.eq("OFFICE_PHONE", number);
			
			// The group filter is added with and() after the four OR terms.
			if (token.isGroupFilter == 1 && !CollectionUtils.isEmpty(token.groupFilterScope)) {
				String groupFilterScope = token.groupFilterScope;
				String[] filterScopeArg = groupFilterScope.split(",");

				StringBuffer selection = new StringBuffer("(1=0");
				for (String filterScope : filterScopeArg) {
					if(!CollectionUtils.isEmpty(filterScope) && (filterScope.startsWith("N0001") || filterScope.startsWith("-N0001")))	{
						if(filterScope.startsWith("-N")){
							selection.append(" or ").append("SERIAL_NUMBER")
							.append("=").append("'")
							.append(escapeSqlLiteral(filterScope.substring(1)))// 去掉前面的 - 符号
							.append("'");
						}else{
							selection.append(" or ").append("SERIAL_NUMBER")
							.append(" like ").append("'")
							.append(escapeSqlLiteral(filterScope)+"%")
							.append("'");
						}
					}
				}
				selection.append(")");
				L.d("lisi", "selection.toString()="+selection.toString());
				where.and().raw(selection.toString());
			}
			
			
			
			L.d("lisi", "sql="+where.getStatement()+", where="+where.toString());
			contacts = where.query();
			
			// 解密
			List<ContactsEntity> decryptContacts = new ArrayList<ContactsEntity>();
			if (!CollectionUtils.collectionIsNullOrEmpty(contacts))
			{
				// decryptNumbers changes each entity in place and returns it, so the entities
				// inside contacts are decrypted as well.
				for (ContactsEntity eContact : contacts)
				{
					decryptContacts.add(decryptNumbers(eContact));
				}
			} // end of if (!CollectionUtils.collectionIsNullOrEmpty(contacts))

		} // end of try
		catch (SQLException e)
		{
			L.e("zhangsan", e.getMessage(), e);
		} // end of catch

		// Null when the query throws; otherwise the query's list, empty when nothing matched.
		return contacts;
	}
	
	/**
	 * @param mobiles
	 *            手机号列表
	 * @return 根据手机号列表查询的同事信息
	 */
	public List<ContactsEntity> queryEContactByMobile(Set<String> mobiles)
	{
		List<ContactsEntity> resultList = null;
		try
		{
			// The HashSet drops duplicate ciphertexts before they go into the IN lists.
			Set<String> encryptedMobile = new HashSet<String>();
			for(String number : mobiles)
			{
				encryptedMobile.add(MobileEncryptor.getEncryptString(number));
			}
			
			Where<ContactsEntity, Long> where = getDao()
					.queryBuilder()
					.where()
					.in("MOBILE1", encryptedMobile)
					.or()
					.in("MOBILE2", encryptedMobile)
					.or()
					.in("HOME_PHONE", encryptedMobile)
					.or()
					.in("OFFICE_PHONE", encryptedMobile);
			
			// Emptiness is checked here with Utils.isEmpty; the clause built is the same
			// prefix/exact SERIAL_NUMBER list as in the other queries.
			if(token.isGroupFilter == 1 && !Utils.isEmpty(token.groupFilterScope))
			{
				String groupFilterScope = token.groupFilterScope;
				String[] filterScopeArg = groupFilterScope.split(",");
				StringBuffer selection = new StringBuffer("(1=0");
				for(String filterScope : filterScopeArg)
				{
					if(!Utils.isEmpty(filterScope) && (filterScope.startsWith("N0001") || filterScope.startsWith("-N0001")))
					{
						if(filterScope.startsWith("-N"))
						{
							selection.append(" or ").append("SERIAL_NUMBER")
									.append("=").append("'")
									.append(escapeSqlLiteral(filterScope.substring(1)))// 去掉前面的 - 符号
									.append("'");
						}
						else
						{
							selection.append(" or ").append("SERIAL_NUMBER")
									.append(" like ").append("'")
									.append(escapeSqlLiteral(filterScope)+"%")
									.append("'");
						}
					}
				}
				selection.append(")");
				L.d("lisi", "selection.toString()="+selection.toString());
				where.and().raw(selection.toString());
			}
			
			L.d("lisi", "sql="+where.getStatement()+", where="+where.toString());
			List<ContactsEntity> contacts = where.query();

			
			// Stays null when no row matched, so callers must test for null as well as for empty.
			if(!Utils.collectionIsNullOrEmpty(contacts)){
				resultList = new ArrayList<ContactsEntity>();
				for(ContactsEntity c : contacts){
					// A row is added only if the list's contains check does not find it and
					// filterContact accepts its serial number; MobileDecrypt.decryptPhones
					// produces the stored entry.
					if(!resultList.contains(c) && filterContact(token, c.serialNumber)){
						resultList.add(MobileDecrypt.decryptPhones(c));
					}
				}
			}
			
			return resultList;
		} // end of try
		catch (SQLException e)
		{
			L.e("lisi", e.getMessage(), e);
		} // end of catch
		return resultList;
	}
	
	/**
	 * In-memory scope check on one serial number. With isGroupFilter 0 it accepts everything;
	 * otherwise it needs a non-empty contact serial and a non-empty groupSerialNumber, falls back
	 * to that serial when the scope is empty, and appends the user's own serial when the scope
	 * string does not contain it. A null token gives false.
	 */
	private boolean filterContact(TokenEntity token, String contactSerialNumber){
		boolean result = false;
		if(token != null){
			if(token.isGroupFilter == 0){ // 无群组过率
				result = true;
			}else{ // 有群组过率
				if(!Utils.isEmpty(contactSerialNumber)){
					String groupFilterScope = token.groupFilterScope;
					String selfGroupSerialNumber = token.groupSerialNumber;
					if(selfGroupSerialNumber != null && selfGroupSerialNumber.length() >= 1){
						if(Utils.isEmpty(groupFilterScope)){
							groupFilterScope = selfGroupSerialNumber;
						}
						
						if(!(groupFilterScope.startsWith("N0001") || groupFilterScope.startsWith("-N0001")))
						{
							groupFilterScope = "";
						}
						
						if (groupFilterScope.indexOf(selfGroupSerialNumber) < 0) { // 当前用户节点不在ACL中
							groupFilterScope += "," + selfGroupSerialNumber;
						}
						
						String[] filterScopes = groupFilterScope.split(",");
						for (String scope : filterScopes) {
							// Accepts if either string is a prefix of the other, or the entry is
							// "-" plus the contact serial. With scope N0001A and own serial
							// N0001A: contact N0001A07 passes as inside the scope, contact N0001
							// passes because the scope lies under it, and contact N0001B fails.
							if (contactSerialNumber.startsWith(scope) || // 在过率范围内
									scope.startsWith(contactSerialNumber)||// 过率范围在联系人部门内
									scope.startsWith("-" + contactSerialNumber)) { // 过率范围落在黑名单内
								return true;
							}
						}
					}
				}
			}
		}
		return result;
	}

	
	
	/**
	 * 根据关键字查询联系人
	 * @param keyword
	 * @param pageNum
	 * @param pageSize
	 */
	public synchronized List<ContactsEntity> queryContactsByKeyword(String keyword,int pageNum, int pageSize){
		// Synchronized with rawQueryContactsByKeyword on this dao. The cursor is read fully and
		// closed before numbers are decrypted, and a null cursor yields an empty list.
		Cursor cursor = rawQueryContactsByKeyword(eContactListCols, keyword, pageNum, pageSize);
		List<ContactsEntity> entityList = new ArrayList<ContactsEntity>();
		while(cursor != null && cursor.moveToNext()){
			ContactsEntity enetity = new ContactsEntity();
			enetity.id = cursor.getInt(cursor.getColumnIndex("_id"));
			// nodeCode and companyID are not read from the row but copied from this dao's token.
			enetity.nodeCode = token.nodeCode;
			enetity.companyID = token.assiCompanyId;
			enetity.contactId = cursor.getInt(cursor
					.getColumnIndex("CONTACT_ID"));
			enetity.name = cursor.getString(cursor
					.getColumnIndex("NAME"));
			enetity.sortKey = cursor.getString(cursor
					.getColumnIndex("SORT_KEY"));
			enetity.position = cursor.getString(cursor
					.getColumnIndex("POSITION"));
			enetity.mobile1 = cursor.getString(cursor
					.getColumnIndex("MOBILE1"));
			enetity.mobile2 = cursor.getString(cursor
					.getColumnIndex("MOBILE2"));
			enetity.officePhone = cursor.getString(cursor
					.getColumnIndex("OFFICE_PHONE"));
			enetity.homePhone = cursor.getString(cursor
					.getColumnIndex("HOME_PHONE"));
			enetity.departmentId = cursor.getInt(cursor
					.getColumnIndex("DEPARTMENT_ID"));
			enetity.companyName = cursor.getString(cursor
					.getColumnIndex("COMPANY_NAME"));
			enetity.departmentName = cursor.getString(cursor
					.getColumnIndex("DEPARTMENT_NAME"));
			enetity.email = cursor.getString(cursor
					.getColumnIndex("EMAIL"));
			enetity.sex = cursor
					.getString(cursor.getColumnIndex("SEX"));
			
			// SQLite keeps booleans as integers; any non-zero value maps to true.
			enetity.isOpen = (cursor.getInt(cursor.getColumnIndex("ISOPEN"))!=0)?true:false;
			enetity.isShow = (cursor.getInt(cursor.getColumnIndex("ISSHOW")) != 0)?true:false;
			entityList.add(enetity);
		}
		try {
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Decryption changes the entities in place; both return paths give the same list, which is
		// empty when no row came back.
		if (CollectionUtils.collectionIsNullOrEmpty(entityList) == false){
			for (ContactsEntity ecContact : entityList) {
				if(ecContact != null){
					decryptNumbers(ecContact);
				}
			}
			
			return entityList;
		}
		
		return entityList;
	}
	
	/**
	 * Builds a raw WHERE string and queries CONTACTS directly, returning an open cursor the caller
	 * must close, or null if anything throws. Name and sort-key terms use the quote-escaped
	 * keyword; a numeric keyword is encrypted and matched as a substring of the four number
	 * columns.
	 */
	public synchronized Cursor rawQueryContactsByKeyword(String[] queryCols,String keyword,int pageNum,int pageSize){
		Cursor cursor = null;

		try {
			String mobile = null;
			// Only numeric keywords are encrypted; otherwise mobile stays null, which also keeps
			// the number branch below from running.
			if (CollectionUtils.isNumber(keyword)) {
				mobile = MobileEncryptor.getEncryptString(keyword);
			}

			// 转义单引号，避免拼接SQL出错
			String safeKeyword = keyword == null ? null : keyword.replace("'", "''");

			StringBuffer sql = new StringBuffer();
			// When isNumber is false and isLetters is true with keyword k, this and the next block
			// give (NAME like '%k%' or SORT_KEY like '%k%' or EASY_SORT_KEY like '%k%'). When
			// isLetters is false, the parenthesis stays open here.
			if (!CollectionUtils.isNumber(keyword)) {
				sql.append("(").append("NAME").append(" like '%")
				.append(safeKeyword).append("%'");
			}
			if (CollectionUtils.isLetters(keyword)) {
				if(sql.length()>0){
					sql.append(" or ");
				}
				
				sql.append("SORT_KEY").append(" like '%").append(safeKeyword).append("%'");
				sql.append(" or ").append("EASY_SORT_KEY").append(" like '%").append(safeKeyword).append("%'")
						.append(")");
			}
			// For a numeric keyword the encrypted text goes into four like terms, wrapped in
			// parentheses and followed by and (ISSHOW=1).
			if (!CollectionUtils.isEmpty(mobile) && CollectionUtils.isNumber(keyword)) {
				if(sql.length()>0){
					sql.append(" or ");
				}
				sql.append("(").append("MOBILE1").append(" like '%")
						.append(mobile).append("%'");
				sql.append(" or ").append("MOBILE2").append(" like '%").append(mobile).append("%'");
				sql.append(" or ").append("OFFICE_PHONE").append(" like '%")
						.append(mobile).append("%'");
				sql.append(" or ").append("HOME_PHONE").append(" like '%").append(mobile).append("%'").append(")");
				sql.append(" and (").append("ISSHOW").append("=1)");
			}
			
			// Fires only when the string does not end in a parenthesis, as in the name-only
			// branch: (NAME like '%k%' becomes (NAME like '%k%' and (ISSHOW=1)).
			if(!TextUtils.isEmpty(sql) && !sql.toString().endsWith(")")){
				sql.append(" and (").append("ISSHOW").append("=1)");
				sql.append(")");
			}
			
			// 范围过率
			if (token.isGroupFilter == 1 && !CollectionUtils.isEmpty(token.groupFilterScope)) {
				String groupFilterScope = token.groupFilterScope;
				String[] filterScopeArg = groupFilterScope.split(",");

				sql.append(" and (1=0");
				for (String filterScope : filterScopeArg) {
					if(!CollectionUtils.isEmpty(filterScope) && (filterScope.startsWith("N0001") || filterScope.startsWith("-N0001")))	{
						if(filterScope.startsWith("-N")){
							sql.append(" or ").append("SERIAL_NUMBER")
							.append("=").append("'")
							.append(escapeSqlLiteral(filterScope.substring(1)))// 去掉前面的 - 符号
							.append("'");
						}else{
							sql.append(" or ").append("SERIAL_NUMBER")
							.append(" like ").append("'")
							.append(escapeSqlLiteral(filterScope)+"%")
							.append("'");
						}
					}
				}
				sql.append(")");
			}
			
			if(!TextUtils.isEmpty(sql) && !sql.toString().endsWith(")")){
				sql.append(")");
			}
			
			// Sorts by SORT_KEY, then NAME, then POWER_LEVEL, all ascending. SQLite reads the
			// limit string as "offset,count": pageNum 2 with pageSize 20 gives "20,20".
			String orderBy = "SORT_KEY asc, NAME asc ,POWER_LEVEL asc";
			
			L.d("lisi", "sql="+sql);
			L.d("lisi", "orderBy="+orderBy);

			// 按 pageNum 分页：offset 为 (pageNum - 1) * pageSize
			cursor = getReadableDatabase().query("CONTACTS", queryCols, sql.toString(), null, null, null, orderBy, (pageNum - 1) * pageSize + "," + pageSize);

		} catch (Exception e) {
			// Exceptions are logged and a null cursor is returned; queryContactsByKeyword treats
			// that as no rows.
			L.e("zhangsan", e.getMessage(), e);
		}
		return cursor;
	}
	
	
	/**
	 * @param contactIds
	 * 根据联系人Id  删除删除联系人
	 * @throws Exception 
	 */
	public void delByContactIds(Integer[] contactIds) throws Exception {
		// Ids are joined as quoted text, so {3, 7} gives delete from CONTACTS where CONTACT_ID in
		// ('3','7'). Failures are logged and rethrown to the caller.
		try {
			getDao().executeRaw("delete from " + "CONTACTS" +" where "+ "CONTACT_ID" + " in ('" + CollectionUtils.array2String(contactIds,"','")+"')");
		} catch (Exception e) {
			L.e("zhangsan", e.getMessage(), e);
			throw e;
		}
	}
	
	/**
	 * Encrypts the four number fields of each entity in place, so the caller's objects hold
	 * ciphertext afterwards, then inserts them all in one transaction. Any exception is logged and
	 * swallowed; the finally block rolls back when commit was not reached.
	 */
	public void addContacts(Collection<ContactsEntity> contacts) {
		ConnectionSource cs = null;
		DatabaseConnection con = null;
		boolean committed = false;
		try {
			cs = getDao().getConnectionSource();
			con = cs.getReadWriteConnection();
			// Turning auto-commit off makes the creates below one unit; endTransaction turns it
			// back on.
			getDao().setAutoCommit(con, false);

			for(ContactsEntity contact : contacts){
				//保存的时候，加密
				contact.mobile1 = MobileEncryptor.getEncryptString(contact.mobile1);
				contact.mobile2 = MobileEncryptor.getEncryptString(contact.mobile2);
				contact.officePhone = MobileEncryptor.getEncryptString(contact.officePhone);
				contact.homePhone = MobileEncryptor.getEncryptString(contact.homePhone);
				
				getDao().create(contact);
			}
			getDao().commit(con);
			// Set only after commit succeeds; endTransaction reads it to decide whether to roll
			// back.
			committed = true;
		} catch (Exception e) {
			L.e("zhangsan", e.getMessage(), e);
		} finally {
			// con is null only if getting the connection failed, and then there is nothing to end.
			if (con != null) {
				endTransaction(cs, con, committed);
			}
		}
	}

	/**
	 * @return 查询当前所有联系人按powerlevel排序
	 */
	public List<ContactsEntity> queryAll() {

		List<ContactsEntity> contactsEntityList = null;
		try {

			// No ISSHOW or group filter is applied and nothing is decrypted: number fields come
			// back as stored.
			contactsEntityList = getDao()
					.queryBuilder()
					.orderBy("POWER_LEVEL", true)
					.orderBy("CONTACT_ID", false).query();
		} catch (SQLException e) {
			L.e("zhangsan", e.getMessage(), e);
		}
		return contactsEntityList;
	}
	/**
	 * @param contactList
	 * 批量插入联系人信息
	 */
	public void addAll(List<ContactsEntity> contactList) {
		// Same transaction pattern as addContacts, but entities are inserted as given with no
		// encryption step, and only SQLException is caught; other exceptions propagate after
		// finally rolls back.
		ConnectionSource cs = null;
		DatabaseConnection connection = null;
		boolean committed = false;
		try {
			// 使用事务
			cs = getDao().getConnectionSource();
			connection = cs.getReadWriteConnection();
			getDao().setAutoCommit(connection, false);

			for (ContactsEntity contact : contactList) {
				getDao().create(contact);
			}

			getDao().commit(connection);
			committed = true;
		} catch (SQLException e) {
			L.e("zhangsan", e.getMessage(), e);
		} finally {
			if (connection != null) {
				endTransaction(cs, connection, committed);
			}
		}
	}

	/**
	 * Undoes uncommitted work, restores auto-commit and releases the connection. The release sits
	 * in its own try so it still runs when rollback or setAutoCommit throws.
	 */
	private void endTransaction(ConnectionSource cs, DatabaseConnection con, boolean committed) {
		try {
			if (!committed) {
				getDao().rollBack(con);
			}
			getDao().setAutoCommit(con, true);
		} catch (SQLException e) {
			L.e("zhangsan", e.getMessage(), e);
		}
		try {
			cs.releaseConnection(con);
		} catch (SQLException e) {
			L.e("zhangsan", e.getMessage(), e);
		}
	}

	/**
	 * 删除所有联系人
	 */
	public void deleteAll() {
		// Loads every row and then deletes them as a collection; a failure is logged and not
		// rethrown.
		try {
			// 删除所有联系人
			getDao().delete(getDao().queryForAll());
		} catch (SQLException e) {
			L.e("zhangsan", e.getMessage(), e);
		}
	}
	
	/**
	 * @param eContact
	 *            更新联系人
	 */
	public ContactsEntity updateContact(ContactsEntity eContact) {
		// Encrypts the caller's entity in place and updates the row matching its id. Returns null
		// on every path, and failures are only logged.
		try {
			// 保存的时候，加密
			eContact.mobile1 = MobileEncryptor.getEncryptString(eContact.mobile1);
			eContact.mobile2 = MobileEncryptor.getEncryptString(eContact.mobile2);
			eContact.officePhone = MobileEncryptor.getEncryptString(eContact.officePhone);
			eContact.homePhone = MobileEncryptor.getEncryptString(eContact.homePhone);
			
			getDao().update(eContact);
			L.i("zhangsan", "updateContact finish");
		}
		catch (Exception e) {
			L.i("zhangsan", "updateContact exception");
			L.e("zhangsan", e.getMessage(), e);
		} // end of catch

		return null;
	} // end of updateContact()
	
	/**
	 * @param eContact
	 *            将联系人中的手机号等字段的密文解密为明文
	 */
	private ContactsEntity decryptNumbers(ContactsEntity eContact)
	{
		// Only non-empty fields are decrypted; each is replaced in place and the same entity is
		// returned, so callers can use either the argument or the result.
		if (!CollectionUtils.isEmpty(eContact.mobile1))
		{
			// 解密
			eContact.mobile1 = MobileEncryptor
					.getDecryptString(eContact.mobile1);
		}
		if (!CollectionUtils.isEmpty(eContact.mobile2))
		{
			// 解密
			eContact.mobile2 = MobileEncryptor
					.getDecryptString(eContact.mobile2);
		}
		if (!CollectionUtils.isEmpty(eContact.officePhone))
		{
			// 解密
			eContact.officePhone = MobileEncryptor
					.getDecryptString(eContact.officePhone);
		}
		if (!CollectionUtils.isEmpty(eContact.homePhone))
		{
			// 解密
			eContact.homePhone = MobileEncryptor
					.getDecryptString(eContact.homePhone);
		}
		return eContact;
	}

	/**
	 * 转义单引号，用于拼接SQL字符串常量
	 */
	private static String escapeSqlLiteral(String value)
	{
		// Doubles single quotes so the value can sit inside a quoted literal: ab'c becomes ab''c.
		// Null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
