/*
 * Converts between the app's stored entity classes and its in-memory or server-side model classes
 * for login tokens, contacts, departments, frequently used contacts, public numbers and usage
 * statistics, and builds an expanded department filter-scope string. Each single-record converter
 * is a static method, and most have a list wrapper that calls it once per element and keeps input
 * order. Member-style records (MemberModel and ContactUpdateJson) are flattened into
 * ContactsEntity in three steps: pinyin sort keys are derived from the name, the group full name
 * is split into department and company, and the typed telephone list is spread over four phone
 * fields. Cluster members without a member record fall back to LocalContactCache lookups by phone
 * number. The class declares no fields, so one conversion does not depend on an earlier one.
 */
package cn.mellerex.btsp.enhanced.android.util;

import cn.mellerex.btsp.enhanced.android.db.action.LocalContactCache;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactUpdateJson;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.DepartmentEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.DepartmentUpdateJson;
import cn.mellerex.btsp.enhanced.android.db.entity.MobileBehaviorStatEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.OftenContacts;
import cn.mellerex.btsp.enhanced.android.db.entity.PublicNumberEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.ClusterMemberModel;
import cn.mellerex.btsp.enhanced.android.model.CommonContactModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.DepartmentModel;
import cn.mellerex.btsp.enhanced.android.model.GroupModel;
import cn.mellerex.btsp.enhanced.android.model.MemberModel;
import cn.mellerex.btsp.enhanced.android.model.MobileBehaviorStatModel;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.model.TelModel;

import com.cndatacom.framework.util.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Null handling differs from method to method. Many single-record converters return null for a
 * null argument. Several list wrappers and several converters dereference their argument directly,
 * so a null argument makes them throw NullPointerException.
 */
public class ModelChangeUtils {

    /**
     * Builds a TokenEntity from a login token model, and a null argument throws
     * NullPointerException at the first getter. Most string fields pass through
     * CollectionUtils.returnNotNull, while ids, levels and flags are copied as they are. The
     * stored groupFilterScope is not the model's value but the expanded scope from
     * createDepartmentFilterScope, so converting back with tokenToAccountToken yields the expanded
     * form.
     */
    public static TokenEntity accountTokenToToken(AccountTokenModel accountToken){
        TokenEntity token = new TokenEntity();
        token.accessNum = CollectionUtils.returnNotNull(accountToken.getAccessNum());
        token.accessNumStr = CollectionUtils.returnNotNull(accountToken.getAccessNumStr());
        token.assiCompanyId = accountToken.getAssiCompanyId();
        token.authAccountStr = CollectionUtils.returnNotNull(accountToken.getAuthAccountStr());
        token.authAccount = CollectionUtils.returnNotNull(accountToken.getAuthAccount());
        token.authType = accountToken.getAuthType();
        token.companyName = CollectionUtils.returnNotNull(accountToken.getCompanyName());
        token.groupSerialNumber = CollectionUtils.returnNotNull(accountToken.getGroupSerialNumber());
        // This must stay after the groupSerialNumber assignment above, because it reads
        // token.groupSerialNumber. If run earlier, it would see the field before assignment, and
        // the group's own serial number and its parent levels would be missing from the scope.
        token.groupFilterScope = createDepartmentFilterScope(CollectionUtils.returnNotNull(accountToken.getGroupFilterScope()),token.groupSerialNumber);
        token.groupId = accountToken.getGroupId();
        token.hasCompanyPwd = accountToken.getHasCompanyPwd();
        token.hasPersonPwd = accountToken.getHasPersonPwd();
        token.honorName = CollectionUtils.returnNotNull(accountToken.getHonorName());
        token.isGroupFilter = accountToken.getIsGroupFilter();
        token.level = accountToken.getLevel();
        token.memberId = accountToken.getMemberId();
        token.name = CollectionUtils.returnNotNull(accountToken.getName());
        token.nodeCode = accountToken.getNodeCode();
        token.parentId = accountToken.getParentId();
        token.rootId = accountToken.getRootId();
        token.serverId = accountToken.getServerId();
        return token;
    }

    /**
     * Converts each stored token in order, giving one model per entity. A null list throws
     * NullPointerException in the loop, and an empty list gives an empty result.
     */
    public static List<AccountTokenModel> tokenToAccountTokenList(List<TokenEntity> tokenList){
        List<AccountTokenModel> accountTokenList = new ArrayList<AccountTokenModel>();
        for(TokenEntity token:tokenList){
            accountTokenList.add(tokenToAccountToken(token));
        }
        return accountTokenList;
    }

    /**
     * Plain field copy with no null defaults, so string fields come back exactly as stored. A null
     * token throws NullPointerException. ContactsToContacts and the token overload of
     * memeberToContacts call this only to read node code and company id.
     */
    public static AccountTokenModel tokenToAccountToken(TokenEntity token){
        AccountTokenModel accountToken = new AccountTokenModel();
        accountToken.setAccessNum(token.accessNum);
        accountToken.setAccessNumStr(token.accessNumStr);
        accountToken.setAssiCompanyId(token.assiCompanyId);
        accountToken.setAuthAccountStr(token.authAccountStr);
        accountToken.setAuthType(token.authType);
        accountToken.setAuthAccount(token.authAccount);
        accountToken.setCompanyName(token.companyName);
        accountToken.setGroupSerialNumber(token.groupSerialNumber);
        accountToken.setGroupFilterScope(token.groupFilterScope);
        accountToken.setGroupId(token.groupId);
        accountToken.setHasCompanyPwd(token.hasCompanyPwd);
        accountToken.setHasPersonPwd(token.hasPersonPwd);
        accountToken.setHonorName(token.honorName);
        accountToken.setIsGroupFilter(token.isGroupFilter);
        accountToken.setLevel(token.level);
        accountToken.setMemberId(token.memberId);
        accountToken.setName(token.name);
        accountToken.setNodeCode(token.nodeCode);
        accountToken.setParentId(token.parentId);
        accountToken.setRootId(token.rootId);
        accountToken.setServerId(token.serverId);
        return accountToken;
    }

    /**
     * Returns null, not an empty list, when CollectionUtils.collectionIsNullOrEmpty reports the
     * input as null or empty. Otherwise each entity becomes a visible, clickable DepartmentModel.
     * Only the first entry of a level-1 call is treated as the already expanded root: it keeps
     * level 1, is marked loaded and shows its children. Every other entry is placed one level
     * deeper, collapsed and not loaded. For example, level 1 with three entities gives levels 1,
     * 2, 2, and level 2 with the same list gives 3, 3, 3.
     */
    public static List<DepartmentModel> departmentEntityToToDepartmentModelList(List<DepartmentEntity> departmentEntityList,int level){
        List<DepartmentModel> departmentModelList = null;
        if(CollectionUtils.collectionIsNullOrEmpty(departmentEntityList)){
            return  departmentModelList;
        }else{
            // Logs the whole input list through its toString under the tag mcm before converting.
            L.i("mcm","departmentEntityList="+departmentEntityList.toString());
            departmentModelList = new ArrayList<DepartmentModel>();
            for(int i=0;i<departmentEntityList.size();i++){
                DepartmentModel departmentModel = new DepartmentModel();
                // The add is the last statement in the try, so an exception while filling one
                // model drops only that entry after printing its stack trace. The result can then
                // be shorter than the input, and positions no longer line up with the entity list.
                try {
                    departmentModel.setId(departmentEntityList.get(i).id);
                    departmentModel.setDepartmentId(departmentEntityList.get(i).departmentId);
                    departmentModel.setDepartmentName(departmentEntityList.get(i).departmentName);
                    departmentModel.setParentId(departmentEntityList.get(i).parentId);
                    departmentModel.setSerialNumber(departmentEntityList.get(i).serialNumber);
                    departmentModel.setCount(departmentEntityList.get(i).count);
                    departmentModel.setDescription(departmentEntityList.get(i).description);
                    departmentModel.setSum(departmentEntityList.get(i).sum);
                    departmentModel.setGroupCount(departmentEntityList.get(i).groupCount);
                    departmentModel.setIntReserve(departmentEntityList.get(i).intReserve);
                    departmentModel.setStrReserve(departmentEntityList.get(i).strReserve);
                    departmentModel.setShowOrder(departmentEntityList.get(i).showOrder);
                    if(i==0&&level==1){
                        departmentModel.setShow(true);
                        departmentModel.setChildShow(true);
                        departmentModel.setLevel(level);
                        departmentModel.setLoaded(true);
                    }else{
                        departmentModel.setShow(true);
                        departmentModel.setChildShow(false);
                        departmentModel.setLevel(level+1);
                        departmentModel.setLoaded(false);
                    }
                    departmentModel.setCanClick(true);
                    departmentModelList.add(departmentModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return departmentModelList;
    }

    /**
     * Gives one result per pair in input order. A null element becomes a null entry because the
     * single converter returns null for it, and a null list throws NullPointerException.
     */
    public static List<CommonContactModel> nameNumberPairToCommonContactsModellList(List<NameNumberPair> nameNumberPairList){
        List<CommonContactModel> contactList = new ArrayList<CommonContactModel>();
        for (NameNumberPair nameNumberPair : nameNumberPairList) {
            contactList.add(nameNumberPairToCommonContactsModel(nameNumberPair));
        }
        return contactList;
    }

    /**
     * Builds a contact for an entry from the phone's own address book. isLocal is true, and the
     * pair's contactId fills both the local id and contactId. Only name, number, company id, node
     * code, sex and the installed flag come from the pair. The rest gets fixed defaults: empty
     * strings for phone, department, company and position text, zero ids and levels, lastVersion
     * 1, the placeholder "无" for email, group, serial number, sort keys, reserve text and first
     * word, and open false.
     */
    public static CommonContactModel nameNumberPairToCommonContactsModel(
            NameNumberPair nameNumberPair) {
        CommonContactModel contactsModel = null;
        if (nameNumberPair == null) {
            contactsModel = null;
        } else {
            contactsModel = new CommonContactModel();
            contactsModel.setIsLocal(true);
            contactsModel.setContactIdLocal(nameNumberPair.contactId);
            contactsModel.setName(nameNumberPair.name);
            // A new String built from the pair's number is stored, so the model does not share the
            // pair's own object.
            contactsModel.setMobile1(new String(nameNumberPair.number));
            contactsModel.setHomePhone("");
            contactsModel.setMobile2("");
            contactsModel.setOfficePhone("");
            contactsModel.setId(0);
            contactsModel.setDepartmentId(0);
            contactsModel.setDepartmentName("");
            contactsModel.setEmail("无");
            contactsModel.setGroupDesc("无");
            contactsModel.setCompanyID(nameNumberPair.assiCompanyId);
            contactsModel.setNodeCode(nameNumberPair.nodeCode);
            contactsModel.setCompanyName("");
            contactsModel.setContactId(nameNumberPair.contactId);
            contactsModel.setLastVersion(1);
            contactsModel.setPosition("");
            contactsModel.setSerialNumber("无");
            contactsModel.setSortKey("无");
            contactsModel.setEasySortKey("无");
            contactsModel.setSortKeyNum("无");
            contactsModel.setEasySortKeyNum("无");
            contactsModel.setPowerLevel(0);
            contactsModel.setIntReserve(0);
            contactsModel.setStrReserve("无");
            // Sex is stored as text by string concatenation, so a numeric 1 becomes "1".
            contactsModel.setSex(nameNumberPair.sex+"");
            contactsModel.setFirstWord("无");
            contactsModel.setInstalled(nameNumberPair.installed);
            contactsModel.setOpen(false);
        }
        return contactsModel;
    }

    /**
     * Calls nameNumberPairToCommonContactsModel rather than nameNumberPairToContactsModel. Both
     * fill the same fields with the same values, and the elements are CommonContactModel instances
     * held under the ContactsModel type.
     */
    public static List<ContactsModel> nameNumberPairToContactsModellList(List<NameNumberPair> nameNumberPairList){
        List<ContactsModel> contactList = new ArrayList<ContactsModel>();
        for (NameNumberPair nameNumberPair : nameNumberPairList) {
            contactList.add(nameNumberPairToCommonContactsModel(nameNumberPair));
        }
        return contactList;
    }

    /**
     * Turns a cluster member into a display contact. With no member record, a placeholder is built
     * around the phone number. Its name comes from LocalContactCache when the cache has a
     * non-empty display name for that number, and otherwise a fixed placeholder name is used. The
     * other fields get defaults: contactId 1, company id 0, node code and most text fields "无",
     * and installed and open false. With a member record, the result is whatever the member
     * conversion chain produces.
     */
    public static ContactsModel ClusterMemberToContactsModel(
            ClusterMemberModel model) {
        ContactsModel contactsModel = null;
        if (model == null) {
            contactsModel = null;
        } else {
            // The placeholder branch returns this CommonContactModel instance. The member branch
            // below replaces it with a plain ContactsModel, so callers get different runtime
            // classes depending on whether a member record exists.
            contactsModel = new CommonContactModel();
            if (model.getMember() == null) {
                // The display name is looked up twice: once to test it and once to store it.
                if (!Utils.isEmpty(LocalContactCache
                        .getDisplayName(model.getPhone()))) {
                    contactsModel.setName(LocalContactCache.getDisplayName(model
                            .getPhone()));
                } else {
                    contactsModel.setName("外部成员");
                }
                contactsModel.setMobile1(model.getPhone());
                contactsModel.setHomePhone("");
                contactsModel.setMobile2("");
                contactsModel.setOfficePhone("");
                contactsModel.setId(0);
                contactsModel.setDepartmentId(0);
                contactsModel.setDepartmentName("");
                contactsModel.setCompanyID(0);
                contactsModel.setNodeCode("无");
                contactsModel.setCompanyName("");
                contactsModel.setContactId(1);
                contactsModel.setEmail("无");
                contactsModel.setGroupDesc("无");
                contactsModel.setLastVersion(1);
                contactsModel.setPosition("");
                contactsModel.setSerialNumber("无");
                contactsModel.setSortKey("无");
                contactsModel.setEasySortKey("无");
                contactsModel.setSortKeyNum("无");
                contactsModel.setEasySortKeyNum("无");
                contactsModel.setPowerLevel(0);
                contactsModel.setIntReserve(0);
                contactsModel.setStrReserve("无");
                contactsModel.setSex("无");
                contactsModel.setFirstWord("无");
                contactsModel.setInstalled(false);
                contactsModel.setOpen(false);
            } else {
                // This goes through memeberToContacts and then contactsEntityToContactsModel. The
                // member's name therefore gains pinyin sort keys, its group full name is split
                // into department and company, its telephone list is spread over the phone fields,
                // and null phone fields become empty strings.
                contactsModel = contactsEntityToContactsModel(memeberToContacts(model.getMember()));
            }

        }
        return contactsModel;
    }



    /**
     * Fills the same fields with the same values as nameNumberPairToCommonContactsModel, in a
     * slightly different order. It also returns a CommonContactModel instance; only the declared
     * return type differs.
     */
    public static ContactsModel nameNumberPairToContactsModel(
            NameNumberPair nameNumberPair) {
        ContactsModel contactsModel = null;
        if (nameNumberPair == null) {
            contactsModel = null;
        } else {
            contactsModel = new CommonContactModel();
            contactsModel.setIsLocal(true);
            contactsModel.setContactIdLocal(nameNumberPair.contactId);
            contactsModel.setName(nameNumberPair.name);
            contactsModel.setMobile1(new String(nameNumberPair.number));
            contactsModel.setHomePhone("");
            contactsModel.setMobile2("");
            contactsModel.setOfficePhone("");
            contactsModel.setId(0);
            contactsModel.setDepartmentId(0);
            contactsModel.setDepartmentName("");
            contactsModel.setCompanyID(nameNumberPair.assiCompanyId);
            contactsModel.setNodeCode(nameNumberPair.nodeCode);
            contactsModel.setCompanyName("");
            contactsModel.setContactId(nameNumberPair.contactId);
            contactsModel.setEmail("无");
            contactsModel.setGroupDesc("无");
            contactsModel.setLastVersion(1);
            contactsModel.setPosition("");
            contactsModel.setSerialNumber("无");
            contactsModel.setSortKey("无");
            contactsModel.setEasySortKey("无");
            contactsModel.setSortKeyNum("无");
            contactsModel.setEasySortKeyNum("无");
            contactsModel.setPowerLevel(0);
            contactsModel.setIntReserve(0);
            contactsModel.setStrReserve("无");
            contactsModel.setFirstWord("无");
            contactsModel.setSex(nameNumberPair.sex+"");
            contactsModel.setInstalled(nameNumberPair.installed);
            contactsModel.setOpen(false);
        }
        return contactsModel;
    }

    /**
     * Converts in input order. Null models give null entries, and a null list throws
     * NullPointerException.
     */
    public static List<ContactsEntity> commonContactsModellToContactsEntityList(List<CommonContactModel> commonContactModels) {
        List<ContactsEntity> contactsEntitys =new ArrayList<ContactsEntity>();
        for(CommonContactModel model :commonContactModels){
            contactsEntitys.add(commonContactsModellToContactsEntity(model));
        }
        return contactsEntitys;
    }

    /**
     * The entity is allocated before the null check and discarded when the model is null. The
     * local-only values isLocal and contactIdLocal are not stored. A contact converted back from
     * this entity by contactsEntityToCommonContactsModel is therefore marked not local.
     */
    public static ContactsEntity commonContactsModellToContactsEntity(CommonContactModel contactsModel) {
        ContactsEntity contactsEntity = new ContactsEntity();
        if (contactsModel == null){
            contactsEntity = null;
        }else{
            contactsEntity.id=contactsModel.getId();
            contactsEntity.departmentId=contactsModel.getDepartmentId();
            contactsEntity.departmentName=contactsModel.getDepartmentName();
            contactsEntity.companyID=contactsModel.getCompanyID();
            contactsEntity.nodeCode=contactsModel.getNodeCode();
            contactsEntity.companyName=contactsModel.getCompanyName();
            contactsEntity.contactId=contactsModel.getContactId();
            contactsEntity.email=contactsModel.getEmail();
            contactsEntity.groupDesc=contactsModel.getGroupDesc();
            contactsEntity.homePhone=contactsModel.getHomePhone();
            contactsEntity.lastVersion=contactsModel.getLastVersion();
            contactsEntity.mobile1=contactsModel.getMobile1();
            contactsEntity.mobile2=contactsModel.getMobile2();
            contactsEntity.name=contactsModel.getName();
            contactsEntity.officePhone=contactsModel.getOfficePhone();
            contactsEntity.position=contactsModel.getPosition();
            contactsEntity.serialNumber=contactsModel.getSerialNumber();
            contactsEntity.sortKey=contactsModel.getSortKey();
            contactsEntity.easySortKey=contactsModel.getEasySortKey();
            contactsEntity.sortKeyNum=contactsModel.getSortKeyNum();
            contactsEntity.easySortKeyNum=contactsModel.getEasySortKeyNum();
            contactsEntity.powerLevel=contactsModel.getPowerLevel();
            contactsEntity.intReserve=contactsModel.getIntReserve();
            contactsEntity.strReserve=contactsModel.getStrReserve();
            contactsEntity.sex=contactsModel.getSex();
            contactsEntity.firstWord=contactsModel.getFirstWord();
            contactsEntity.installed=contactsModel.isInstalled();
            contactsEntity.isOpen=contactsModel.isOpen();
        }
        return contactsEntity;
    }

    /**
     * Gives one model per entity in order. Null entities give null entries, and a null list throws
     * NullPointerException.
     */
    public static List<CommonContactModel> contactsEntityToCommonContactsModellList(List<ContactsEntity> contactsEntityList){
        List<CommonContactModel> contactList = new ArrayList<CommonContactModel>();
        for (ContactsEntity contactsEntity : contactsEntityList) {
            contactList.add(contactsEntityToCommonContactsModel(contactsEntity));
        }
        return contactList;
    }

    /**
     * Marks the result as not local (isLocal false), which separates stored directory contacts
     * from address-book entries built by nameNumberPairToCommonContactsModel. Strings are copied
     * without null defaults, unlike in contactsEntityToContactsModel.
     */
    public static CommonContactModel contactsEntityToCommonContactsModel(
            ContactsEntity contactsEntity) {
        CommonContactModel contactsModel = null;
        if (contactsEntity == null) {
            contactsModel = null;
        } else {
            contactsModel = new CommonContactModel();
            contactsModel.setIsLocal(false);
            contactsModel.setId(contactsEntity.id);
            contactsModel.setDepartmentId(contactsEntity.departmentId);
            contactsModel.setDepartmentName(contactsEntity.departmentName);
            contactsModel.setCompanyID(contactsEntity.companyID);
            contactsModel.setNodeCode(contactsEntity.nodeCode);
            contactsModel.setCompanyName(contactsEntity.companyName);
            contactsModel.setContactId(contactsEntity.contactId);
            contactsModel.setEmail(contactsEntity.email);
            contactsModel.setGroupDesc(contactsEntity.groupDesc);
            contactsModel.setHomePhone(contactsEntity.homePhone);
            contactsModel.setLastVersion(contactsEntity.lastVersion);
            contactsModel.setMobile1(contactsEntity.mobile1);
            contactsModel.setMobile2(contactsEntity.mobile2);
            contactsModel.setName(contactsEntity.name);
            contactsModel.setOfficePhone(contactsEntity.officePhone);
            contactsModel.setPosition(contactsEntity.position);
            contactsModel.setSerialNumber(contactsEntity.serialNumber);
            contactsModel.setSortKey(contactsEntity.sortKey);
            contactsModel.setEasySortKey(contactsEntity.easySortKey);
            contactsModel.setSortKeyNum(contactsEntity.sortKeyNum);
            contactsModel.setEasySortKeyNum(contactsEntity.easySortKeyNum);
            contactsModel.setPowerLevel(contactsEntity.powerLevel);
            contactsModel.setIntReserve(contactsEntity.intReserve);
            contactsModel.setStrReserve(contactsEntity.strReserve);
            contactsModel.setSex(contactsEntity.sex);
            contactsModel.setFirstWord(contactsEntity.firstWord);
            contactsModel.setInstalled(contactsEntity.installed);
            contactsModel.setOpen(contactsEntity.isOpen);
        }
        return contactsModel;
    }

    /**
     * Gives one model per entity in input order through contactsEntityToContactsModel, so the
     * phone fields of every element are null-free.
     */
    public static List<ContactsModel> contactsEntityToContactsModellList(List<ContactsEntity> contactsEntityList){
        List<ContactsModel> contactList = new ArrayList<ContactsModel>();
        for (ContactsEntity contactsEntity : contactsEntityList) {
            contactList.add(contactsEntityToContactsModel(contactsEntity));
        }
        return contactList;
    }

    /**
     * Unlike the other entity converters, this replaces null home, mobile, second mobile and
     * office numbers with empty strings, so display and comparison code can use the four phone
     * fields without null checks. Every other field, including name and email, is copied as
     * stored, and isShow is carried over.
     */
    public static ContactsModel contactsEntityToContactsModel(
            ContactsEntity contactsEntity) {
        ContactsModel contactsModel = null;
        if (contactsEntity == null) {
            contactsModel = null;
        } else {
            contactsModel = new ContactsModel();
            contactsModel.setId(contactsEntity.id);
            contactsModel.setDepartmentId(contactsEntity.departmentId);
            contactsModel.setDepartmentName(contactsEntity.departmentName);
            contactsModel.setCompanyID(contactsEntity.companyID);
            contactsModel.setNodeCode(contactsEntity.nodeCode);
            contactsModel.setCompanyName(contactsEntity.companyName);
            contactsModel.setContactId(contactsEntity.contactId);
            contactsModel.setEmail(contactsEntity.email);
            contactsModel.setGroupDesc(contactsEntity.groupDesc);
            contactsModel
                    .setHomePhone(contactsEntity.homePhone == null ? "" : contactsEntity.homePhone);
            contactsModel.setLastVersion(contactsEntity.lastVersion);
            contactsModel
                    .setMobile1(contactsEntity.mobile1 == null ? "" : contactsEntity.mobile1);
            contactsModel
                    .setMobile2(contactsEntity.mobile2 == null ? "" : contactsEntity.mobile2);
            contactsModel.setName(contactsEntity.name);
            contactsModel
                    .setOfficePhone(contactsEntity.officePhone == null ? "" : contactsEntity.officePhone);
            contactsModel.setPosition(contactsEntity.position);
            contactsModel.setSerialNumber(contactsEntity.serialNumber);
            contactsModel.setSortKey(contactsEntity.sortKey);
            contactsModel.setEasySortKey(contactsEntity.easySortKey);
            contactsModel.setSortKeyNum(contactsEntity.sortKeyNum);
            contactsModel.setEasySortKeyNum(contactsEntity.easySortKeyNum);
            contactsModel.setPowerLevel(contactsEntity.powerLevel);
            contactsModel.setIntReserve(contactsEntity.intReserve);
            contactsModel.setStrReserve(contactsEntity.strReserve);
            contactsModel.setSex(contactsEntity.sex);
            contactsModel.setFirstWord(contactsEntity.firstWord);
            contactsModel.setInstalled(contactsEntity.installed);
            contactsModel.setOpen(contactsEntity.isOpen);
            contactsModel.setShow(contactsEntity.isShow);
        }
        return contactsModel;
    }


    /**
     * Inverse of contactsEntityToContactsModel. Empty phone strings produced there stay empty here
     * rather than turning back into null.
     */
    public static ContactsEntity contactsModelToContactsEntity(
            ContactsModel contactsModel) {
        ContactsEntity contactsEntity = null;
        if (contactsModel == null) {
            contactsEntity = null;
        } else {
            contactsEntity = new ContactsEntity();
            contactsEntity.id = contactsModel.getId();
            contactsEntity.departmentId = contactsModel.getDepartmentId();
            contactsEntity.departmentName = contactsModel.getDepartmentName();
            contactsEntity.nodeCode = contactsModel.getNodeCode();
            contactsEntity.companyID = contactsModel.getCompanyID();
            contactsEntity.companyName = contactsModel.getCompanyName();
            contactsEntity.contactId = contactsModel.getContactId();
            contactsEntity.email = contactsModel.getEmail();
            contactsEntity.groupDesc = contactsModel.getGroupDesc();
            contactsEntity.homePhone = contactsModel.getHomePhone();
            contactsEntity.lastVersion = contactsModel.getLastVersion();
            contactsEntity.mobile1 = contactsModel.getMobile1();
            contactsEntity.mobile2 = contactsModel.getMobile2();
            contactsEntity.name = contactsModel.getName();
            contactsEntity.officePhone = contactsModel.getOfficePhone();
            contactsEntity.position = contactsModel.getPosition();
            contactsEntity.serialNumber = contactsModel.getSerialNumber();
            contactsEntity.sortKey = contactsModel.getSortKey();
            contactsEntity.easySortKey = contactsModel.getEasySortKey();
            contactsEntity.sortKeyNum = contactsModel.getSortKeyNum();
            contactsEntity.easySortKeyNum = contactsModel.getEasySortKeyNum();
            contactsEntity.powerLevel = contactsModel.getPowerLevel();
            contactsEntity.intReserve = contactsModel.getIntReserve();
            contactsEntity.strReserve = contactsModel.getStrReserve();
            contactsEntity.sex = contactsModel.getSex();
            contactsEntity.firstWord = contactsModel.getFirstWord();
            contactsEntity.installed = contactsModel.isInstalled();
            contactsEntity.isOpen = contactsModel.isOpen();
            contactsEntity.isShow = contactsModel.isShow();
        }
        return contactsEntity;
    }

    /**
     * Builds a new frequently-used-contact record from a contact. The company id moves into
     * assiCompanyId, the hit count starts at 1 and the update date is the current time, so the
     * record describes a first use. Group description, version and reserve fields are not copied.
     * The contact and the result are both logged under the tag mcm.
     */
    public static OftenContacts contactsModelToOftenContacts(
            ContactsModel contactsModel) {
        OftenContacts oftencontact = null;
        if (contactsModel == null) {
            oftencontact = null;
        }
        else {
            L.i("mcm", "contactsModelToOftenContacts==contactsModel=="
                    + contactsModel.toString());
            oftencontact = new OftenContacts();
            oftencontact.id = contactsModel.getId();
            oftencontact.departmentId = contactsModel.getDepartmentId();
            oftencontact.departmentName = contactsModel.getDepartmentName();
            oftencontact.nodeCode = contactsModel.getNodeCode();
            oftencontact.assiCompanyId = contactsModel.getCompanyID();
            oftencontact.companyName = contactsModel.getCompanyName();
            oftencontact.contactId = contactsModel.getContactId();
            oftencontact.email = contactsModel.getEmail();
            oftencontact.homePhone = contactsModel.getHomePhone();
            oftencontact.mobile1 = contactsModel.getMobile1();
            oftencontact.mobile2 = contactsModel.getMobile2();
            oftencontact.name = contactsModel.getName();
            oftencontact.officePhone = contactsModel.getOfficePhone();
            oftencontact.position = contactsModel.getPosition();
            oftencontact.serialNumber = contactsModel.getSerialNumber();
            oftencontact.sortKey = contactsModel.getSortKey();
            oftencontact.easySortKey = contactsModel.getEasySortKey();
            oftencontact.sortKeyNum = contactsModel.getSortKeyNum();
            oftencontact.easySortKeyNum = contactsModel.getEasySortKeyNum();
            oftencontact.powerLevel = contactsModel.getPowerLevel();
            oftencontact.sex = contactsModel.getSex();
            oftencontact.firstWord = contactsModel.getFirstWord();
            oftencontact.installed = contactsModel.isInstalled();
            oftencontact.isOpen = contactsModel.isOpen();
            oftencontact.isShow = contactsModel.isShow();
            oftencontact.hitNum = 1;
            oftencontact.updateDate = new Date();
            L.i("mcm", "contactsModelToOftenContacts==oftencontact=="
                    + oftencontact.toString());
        }
        return oftencontact;
    }

    /**
     * Converts in order. A null list throws NullPointerException, and null records become null
     * entries.
     */
    public static List<ContactsModel> oftenContactsToOftenContactsModelList(List<OftenContacts> oftenContactsList){
        List<ContactsModel> contactList = new ArrayList<ContactsModel>();
        for (OftenContacts oftenContacts : oftenContactsList) {
            contactList.add(oftenContactsToOftenContactsModel(oftenContacts));
        }
        return contactList;
    }

    /**
     * The record's hit count and update date are not copied to the model, and assiCompanyId comes
     * back as the company id.
     */
    public static ContactsModel oftenContactsToOftenContactsModel(
            OftenContacts oftenContacts) {
        ContactsModel contact = null;
        if (oftenContacts == null) {
            contact = null;
        } else {
            contact = new ContactsModel();
            contact.setId(oftenContacts.id);
            contact.setDepartmentId(oftenContacts.departmentId);
            contact.setDepartmentName(oftenContacts.departmentName);
            contact.setNodeCode(oftenContacts.nodeCode);
            contact.setCompanyID(oftenContacts.assiCompanyId);
            contact.setCompanyName(oftenContacts.companyName);
            contact.setContactId(oftenContacts.contactId);
            contact.setEmail(oftenContacts.email);
            contact.setHomePhone(oftenContacts.homePhone);
            contact.setMobile1(oftenContacts.mobile1);
            contact.setMobile2(oftenContacts.mobile2);
            contact.setName(oftenContacts.name);
            contact.setOfficePhone(oftenContacts.officePhone);
            contact.setPosition(oftenContacts.position);
            contact.setSerialNumber(oftenContacts.serialNumber);
            contact.setSortKey(oftenContacts.sortKey);
            contact.setSortKeyNum(oftenContacts.sortKeyNum);
            contact.setEasySortKey(oftenContacts.easySortKey);
            contact.setEasySortKeyNum(oftenContacts.easySortKeyNum);
            contact.setPowerLevel(oftenContacts.powerLevel);
            contact.setSex(oftenContacts.sex);
            contact.setFirstWord(oftenContacts.firstWord);
            contact.setInstalled(oftenContacts.installed);
            contact.setOpen(oftenContacts.isOpen);
            contact.setShow(oftenContacts.isShow);
        }
        return contact;
    }


    /**
     * Rebuilds a server-style member from a contact. The id is set twice and the second call wins,
     * so the member id ends up as contactId. The group full name is company name and department
     * name joined by a space. memeberToContacts later splits it on spaces and slashes, so company
     * "Head Office" with department "Finance" gives "Head Office Finance" and splits back into
     * department "Finance" and company "Head Office".
     */
    public static MemberModel contactsModelToMemberModel(ContactsModel contactsModel) {
        MemberModel member = null;
        if (contactsModel==null) {
            member = null;
        }else{
            member = new MemberModel();
            member.setId(contactsModel.getId());
            member.setGroupId(contactsModel.getDepartmentId());
            member.setGroupFullName(contactsModel.getCompanyName()+" "+contactsModel.getDepartmentName());
            member.setAssistantId(contactsModel.getCompanyID());
            member.setId(contactsModel.getContactId());
            member.setNodeCode(contactsModel.getNodeCode());
            member.setEmail(contactsModel.getEmail());
            // All four telephone entries are always added, even when a number is empty or null, so
            // the member's list has exactly four items.
            List<TelModel> tels = new ArrayList<TelModel>();
            // tel types: 1 office, 2 mobile, 10 second mobile, 4 home
            tels.add(createTel(contactsModel,1, contactsModel.getOfficePhone()));
            tels.add(createTel(contactsModel,2, contactsModel.getMobile1()));
            tels.add(createTel(contactsModel,10, contactsModel.getMobile2()));
            tels.add(createTel(contactsModel,4, contactsModel.getHomePhone()));
            member.setTels(tels);
            member.setName(contactsModel.getName());
            member.setDuty(contactsModel.getPosition());
            member.setGroupSerialNumber(contactsModel.getSerialNumber());
            member.setPowerLevel(contactsModel.getPowerLevel());
            try {
                member.setSex(Byte.valueOf(contactsModel.getSex()));
            } catch (NumberFormatException e) {
                // A non-numeric or missing sex leaves the member's default in place.
            }
            member.setMobileClientUser(contactsModel.isInstalled());
            member.setOpen(contactsModel.isOpen());
            // isShow true becomes valetSMS 0 and false becomes 1. This is the inverse of the
            // flattening converters, which treat only 0 as shown.
            member.setValetSMS(contactsModel.isShow()?(byte)0:(byte)1);
        }
        return member;
    }

    /**
     * The type is narrowed to a byte, so only codes from -128 to 127 survive unchanged; the codes
     * passed in this class (1, 2, 4, 10) fit. The contact's company id and contactId tie the entry
     * to its member.
     */
    public static TelModel createTel(ContactsModel contactsModel,int type,String telNumber) {
        TelModel tel = new TelModel();
        tel.setAssistantId(contactsModel.getCompanyID());
        tel.setMemberId(contactsModel.getContactId());
        tel.setTelNumber(telNumber);
        tel.setType((byte) type);
        return tel;
    }

    /**
     * Returns null, not an empty list, for input that Utils.collectionIsNullOrEmpty reports as
     * null or empty. Each element goes through the single-record overload, so a null element
     * becomes a null entry. The ContactsModel allocated at the start of each pass is replaced at
     * once by the converted value.
     */
    public static List<ContactsModel> ClusterMemberModelToContactsModel(
            List<ClusterMemberModel> models) {
        List<ContactsModel> contacts = null;
        if (Utils.collectionIsNullOrEmpty(models)) {
            contacts = null;
        } else {
            contacts = new ArrayList<ContactsModel>();
            for (ClusterMemberModel model : models) {
                ContactsModel contact = new ContactsModel();
                contact = ClusterMemberModelToContactsModel(model);
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * Without a member on the cluster record, a placeholder contact is built from the phone
     * number. The company ID and the open flag are taken from the
     * cluster record and override the member's values. isOpen equal to 1 means open; any other
     * value means closed.
     */
    public static ContactsModel ClusterMemberModelToContactsModel(
            ClusterMemberModel cluserModel) {
        ContactsModel model = null;
        if (cluserModel == null) {
            model = null;
        } else {
            model = new ContactsModel();
            // The converted contact cannot be null here, because the argument was checked above
            // and both branches of the converter build an object. The two setters that follow
            // therefore never throw on it.
            model = ClusterMemberToContactsModel(cluserModel);
            model.setCompanyID(cluserModel.getAssistantId());
            model.setOpen(cluserModel.getIsOpen() == 1 ? true : false);
        }
        return model;
    }



    /**
     * Flattens a server member record into a stored contact. The name yields three derived values.
     * easySortKey comes from PinYin.getAllPinYinFirstWord. easySortKeyNum comes from the full
     * pinyin string through CollectionUtils.sortKey2Num. firstWord is the upper-cased first
     * character of that full pinyin and is left unassigned when it is empty. The company name read
     * from the member is replaced further down by the name derived from the group full name.
     */
    public static ContactsEntity memeberToContacts(MemberModel member) {
        ContactsEntity contact = null;
        if (member == null) {
            contact = null;
        } else {
            contact = new ContactsEntity();
            contact.companyID = member.getAssistantId();
            contact.companyName = member.getCompanyName();
            contact.contactId = member.getId();
            contact.departmentId = member.getGroupId();
            contact.nodeCode = member.getNodeCode();
			contact.easySortKey = PinYin.getAllPinYinFirstWord(member.getName());
            String sortKey = PinYin.getAllPinyinStr(member.getName());
            contact.easySortKeyNum = CollectionUtils.sortKey2Num(sortKey);
            contact.email = member.getEmail();
            if (!CollectionUtils.isEmpty(sortKey))
                contact.firstWord = String.valueOf(sortKey.charAt(0))
                        .toUpperCase();
            // The group full name is split on each single space or slash. With more than one
            // piece, the last piece is the department, and the earlier pieces joined by single
            // spaces form the company name. With one piece, the whole string is the department and
            // the company name stays empty. For example, "Head Office/Finance" gives department
            // "Finance" and company "Head Office". A department name that itself contains a space
            // keeps only its last word.
            String companyName = "";
            String groupFullName = CollectionUtils.returnNotNull(member
                    .getGroupFullName());
            String groupName = groupFullName;
            if (!CollectionUtils.isEmpty(groupFullName)) {
                String[] groupArr = groupFullName.split(" |/");
                if (groupArr.length > 1) {
                    groupName = groupArr[groupArr.length - 1];
                    companyName = CollectionUtils.array2String(
                            CollectionUtils.copyof(groupArr,
                                    groupArr.length - 1), " ");
                }

            }
            contact.departmentName = groupName;
            contact.companyName = companyName;
            // Each telephone entry fills one phone field by type: 1 office, 2 first mobile, 4
            // home, 10 second mobile; other types are ignored. When two entries share a type the
            // later one wins, and a type with no entry leaves its field unassigned.
            List<TelModel> tels = member.getTels();
            if (tels != null) {
                for (int i = 0; i < tels.size(); i++) {
                    TelModel tm = tels.get(i);
                    String num = tm.getTelNumber();
                    // Logs every number as it is mapped, under the tag mcm.
                    L.i("mcm", "num= " + num + "=tm.getTelNumber()="
                            + tm.getTelNumber());
                    switch (tm.getType()) {
                        case 1:
                            contact.officePhone = num;
                            break;
                        case 2:
                            contact.mobile1 = num;
                            break;
                        case 4:
                            contact.homePhone = num;
                            break;
                        case 10:
                            contact.mobile2 = num;
                            break;
                        default:
                            break;
                    }
                }
            }
            // Sex becomes its decimal text, so 1 gives "1". contactsModelToMemberModel parses this
            // back with Byte.valueOf.
            contact.sex = member.getSex() + "";
            contact.serialNumber = member.getGroupSerialNumber();
            contact.powerLevel = member.getPowerLevel();
            contact.position = member.getDuty();
            contact.name = member.getName();
            contact.isOpen = member.isOpen();
            // Only a valetSMS of 0 marks the contact as shown; any other value hides it.
            contact.isShow = (member.getValetSMS() == 0) ? true : false;
            contact.installed = member.isMobileClientUser();
        }
        return contact;
    }


    /**
     * Applies ContactsToContacts to each entity. That method modifies and returns the same object,
     * so the returned list holds the input entities themselves, now stamped with the token's node
     * code and company id.
     */
    public static List<ContactsEntity> listContactsToContact(List<ContactsEntity> member ,TokenEntity token){
        List<ContactsEntity>contactsEntitys =new ArrayList<ContactsEntity>();
        for(ContactsEntity contactsEntity : member){
            contactsEntitys.add(ContactsToContacts(contactsEntity,token));
        }
        return contactsEntitys;
    }

    /**
     * Overwrites nodeCode and companyID of the given entity in place with the token's values and
     * returns that same entity. The freshly allocated ContactsEntity is discarded at once. The
     * token passes through tokenToAccountToken only to read those two values, so a null token
     * throws NullPointerException.
     */
    public static ContactsEntity ContactsToContacts(ContactsEntity member,TokenEntity token) {
        ContactsEntity contact = null;
        if (member == null) {
            contact = null;
        } else {
            AccountTokenModel accountTokenModel = tokenToAccountToken(token);
            contact = new ContactsEntity();
            contact = member;
            contact.nodeCode = accountTokenModel.getNodeCode();
            contact.companyID = accountTokenModel.getAssiCompanyId();
        }
        return contact;
    }

    /**
     * Performs the same flattening as the one-argument memeberToContacts, with the token converted
     * first. The result's node code is the member's, because the value taken from the token is
     * replaced at the later assignment. A null token still throws NullPointerException inside
     * tokenToAccountToken.
     */
    public static ContactsEntity memeberToContacts(MemberModel member,TokenEntity token) {
        ContactsEntity contact = null;
        if (member == null) {
            contact = null;
        } else {
            AccountTokenModel accountTokenModel = tokenToAccountToken(token);
            contact = new ContactsEntity();
            contact.nodeCode = accountTokenModel.getNodeCode();
            contact.companyID = member.getAssistantId();
            contact.companyName = member.getCompanyName();
            contact.contactId = member.getId();
            contact.departmentId = member.getGroupId();
            contact.nodeCode = member.getNodeCode();
			contact.easySortKey = PinYin.getAllPinYinFirstWord(member.getName());
            String sortKey = PinYin.getAllPinyinStr(member.getName());
            contact.easySortKeyNum = CollectionUtils.sortKey2Num(sortKey);
            contact.email = member.getEmail();
            if (!CollectionUtils.isEmpty(sortKey))
                contact.firstWord = String.valueOf(sortKey.charAt(0))
                        .toUpperCase();
            String companyName = "";
            String groupFullName = CollectionUtils.returnNotNull(member
                    .getGroupFullName());
            String groupName = groupFullName;
            if (!CollectionUtils.isEmpty(groupFullName)) {
                String[] groupArr = groupFullName.split(" |/");
                if (groupArr.length > 1) {
                    groupName = groupArr[groupArr.length - 1];
                    companyName = CollectionUtils.array2String(
                            CollectionUtils.copyof(groupArr,
                                    groupArr.length - 1), " ");
                }

            }
            contact.departmentName = groupName;
            contact.companyName = companyName;
            List<TelModel> tels = member.getTels();
            if (tels != null) {
                for (int i = 0; i < tels.size(); i++) {
                    TelModel tm = tels.get(i);
                    String num = tm.getTelNumber();
                    switch (tm.getType()) {
                        case 1:
                            contact.officePhone = num;
                            break;
                        case 2:
                            contact.mobile1 = num;
                            break;
                        case 4:
                            contact.homePhone = num;
                            break;
                        case 10:
                            contact.mobile2 = num;
                            break;
                        default:
                            break;
                    }
                }
            }
            contact.sex = member.getSex() + "";
            contact.serialNumber = member.getGroupSerialNumber();
            contact.powerLevel = member.getPowerLevel();
            contact.position = member.getDuty();
            contact.name = member.getName();
            contact.isOpen = member.isOpen();
            contact.isShow = (member.getValetSMS() == 0) ? true : false;
            contact.installed = member.isMobileClientUser();
        }
        return contact;
    }

    /**
     * Uses the one-argument memeberToContacts, so node codes come from the members. Null members
     * give null entries, and a null list throws NullPointerException.
     */
    public static List<ContactsEntity> memeberToContactsList(
            List<MemberModel> memberList){
        List<ContactsEntity> contactList = new ArrayList<ContactsEntity>();
        for (MemberModel member : memberList) {
            contactList.add(memeberToContacts(member));
        }
        return contactList;
    }

    /**
     * Each model gets the same null defaults and expanded filter scope as in accountTokenToToken,
     * in input order.
     */
    public static List<TokenEntity> accountTokenToTokenList(List<AccountTokenModel> accountTokenList){
        List<TokenEntity> tokenList = new ArrayList<TokenEntity>();
        for(AccountTokenModel accountToken:accountTokenList){
            tokenList.add(accountTokenToToken(accountToken));
        }
        return tokenList;
    }

    /**
     * Builds a public-number entry from a member. The member and its group full name must be
     * non-null, and groupMap must hold the member's group id, or a NullPointerException follows.
     * The type is the last piece of the full name split on spaces and slashes: "Services/Hotlines"
     * gives "Hotlines", an empty name gives an empty type, and a name made only of separators
     * splits to an empty array and throws ArrayIndexOutOfBoundsException.
     */
    public static PublicNumberEntity memberToPublicNumber(MemberModel member,Map<Integer,GroupModel> groupMap) {
        PublicNumberEntity publicNumber = new PublicNumberEntity();
        publicNumber.name = member.getName();
        String[] groupArrays = member.getGroupFullName().split(" |/");
        publicNumber.type = groupArrays[groupArrays.length-1];
        List<TelModel> telList = member.getTels();
        if (telList != null && telList.size() > 0) {
            for (TelModel tel : telList) {
                // Type 2 fills number1 and type 10 fills number2; later duplicates win and all
                // other types are ignored.
                byte type = tel.getType();
                switch (type) {
                    case 2:
                        publicNumber.number1 = tel.getTelNumber();
                        break;
                    case 10:
                        publicNumber.number2 = tel.getTelNumber();
                        break;
                    default:
                        break;
                }
            }
        }
        publicNumber.email = member.getEmail();
        publicNumber.showOrder = member.getPowerLevel();
        // The group's show order is read through Float.valueOf and truncated by intValue, so a
        // show order of 2.9 becomes type order 2.
        publicNumber.typeOrder = Float.valueOf(groupMap.get(member.getGroupId()).getShowOrder()).intValue();
        return publicNumber;
    }
    /**
     * Returns null rather than an empty list for a null or empty member list; otherwise it gives
     * one entry per member in order.
     */
    public static List<PublicNumberEntity> memberToPublicNumberList(List<MemberModel> memberList,Map<Integer,GroupModel> groupMap){
        if (memberList!=null&&memberList.size()>0) {
            List<PublicNumberEntity> list = new ArrayList<PublicNumberEntity>();
            for (MemberModel member : memberList) {
                list.add(memberToPublicNumber(member,groupMap));
            }
            return list;
        }
        return null;
    }


    /**
     * Maps the update to a department row. getSubGroupCount goes to groupCount, getGroupMemCount
     * to count, and getMemCount to sum. groupToDepartment applies the same mapping to a
     * GroupModel.
     */
    public static DepartmentEntity jsonToDepartment(DepartmentUpdateJson update) {
        DepartmentEntity d = new DepartmentEntity();
        d.groupCount = update.getSubGroupCount();
        d.count = update.getGroupMemCount();
        d.departmentId = update.getId();
        d.departmentName = update.getName();
        d.description = update.getDescription();
        d.parentId = update.getParentId();
        d.sum = update.getMemCount();
        d.showOrder = update.getShowOrder();
        d.serialNumber = update.getSerialNumber();
        return d;
    }

    /**
     * Uses the same field mapping as jsonToDepartment; a null group throws NullPointerException.
     */
    public static DepartmentEntity groupToDepartment(GroupModel group) {
    DepartmentEntity d = new DepartmentEntity();
    d.groupCount = group.getSubGroupCount();
    d.count = group.getGroupMemCount();
    d.departmentId = group.getId();
    d.departmentName = group.getName();
    d.description = group.getDescription();
    d.parentId = group.getParentId();
    d.sum = group.getMemCount();
    d.showOrder = group.getShowOrder();
    d.serialNumber = group.getSerialNumber();
    return d;
    }

    /**
     * Reverse of groupToDepartment for a displayed department, with the company id and node code
     * taken from the login token. Both arguments must be non-null.
     */
    public static GroupModel departmentModelTogroup(DepartmentModel department,TokenEntity token) {
        GroupModel group = new GroupModel();
        group.setAssistantId(token.assiCompanyId);
        group.setDescription(department.getDescription());
        group.setGroupMemCount(department.getCount());
        group.setId(department.getDepartmentId());
        group.setMemCount(department.getSum());
        group.setName(department.getDepartmentName());
        group.setNodeCode(token.nodeCode);
        group.setSerialNumber(department.getSerialNumber());
        group.setSubGroupCount(department.getGroupCount());
        group.setParentId(department.getParentId());
        group.setShowOrder(department.getShowOrder());
        return group;
    }

    /**
     * Gives one department row per group in input order; a null list throws NullPointerException.
     */
    public static List<DepartmentEntity> groupToDepartmentList( List<GroupModel> groupList) {
        List<DepartmentEntity> departmentList = new ArrayList<DepartmentEntity>();
        for (GroupModel group : groupList) {
            departmentList.add(groupToDepartment(group));
        }
        return departmentList;
    }

    /**
     * Flattens a contact update the same way memeberToContacts flattens a member: pinyin keys from
     * the name, department and company split out of the group full name, and phone fields filled
     * by telephone type. No node code is assigned. The company name read from the update is
     * replaced by the split result.
     */
    public static ContactsEntity jsonToContact(ContactUpdateJson member) {
        ContactsEntity contact = null;
        if (member == null) {
            contact = null;
        } else {
            contact = new ContactsEntity();
            contact.companyID = member.getAssistantId();
            contact.companyName = member.getCompanyName();
            contact.contactId = member.getId();
            contact.departmentId = member.getGroupId();
			contact.easySortKey = PinYin.getAllPinYinFirstWord(member
                    .getName());
            String sortKey = PinYin.getAllPinyinStr(member.getName());
            contact.easySortKeyNum = CollectionUtils.sortKey2Num(sortKey);
            contact.email = member.getEmail();
            if (!CollectionUtils.isEmpty(sortKey))
                contact.firstWord = String.valueOf(sortKey.charAt(0))
                        .toUpperCase();
            String companyName = "";
            String groupFullName = CollectionUtils.returnNotNull(member.getGroupFullName());
            String groupName = groupFullName;
            if (!CollectionUtils.isEmpty(groupFullName)) {
                String[] groupArr = groupFullName.split(" |/");
                if (groupArr.length > 1) {
                    groupName = groupArr[groupArr.length - 1];
                    companyName = CollectionUtils.array2String(
                            CollectionUtils.copyof(groupArr,
                                    groupArr.length - 1), " ");
                }

            }
            contact.departmentName = groupName;
            contact.companyName = companyName;
            List<TelModel> tels = member.getTels();
            if (tels != null) {
                for (int i = 0; i < tels.size(); i++) {
                    TelModel tm = tels.get(i);
                    String num = tm.getTelNumber();
                    switch (tm.getType()) {
                        case 1:
                            contact.officePhone = num;
                            break;
                        case 2:
                            contact.mobile1 = num;
                            break;
                        case 4:
                            contact.homePhone = num;
                            break;
                        case 10:
                            contact.mobile2 = num;
                            break;
                        default:
                            break;
                    }
                }
            }
            contact.sex = member.getSex() + "";
            contact.serialNumber = member.getGroupSerialNumber();
            contact.powerLevel = member.getPowerLevel();
            contact.position = member.getDuty();
            contact.name = member.getName();
            contact.isOpen = member.isOpen();
            contact.isShow = (member.getValetSMS() == 0) ? true : false;
            contact.installed = member.isMobileClientUser();
        }
        return contact;
    }


    /**
     * Expands a comma-separated filter scope. The account's group serial number is appended as one
     * more entry. Only entries starting with N0001 or -N0001 are kept; empty entries and anything
     * else, including the text "null" produced by a null argument, are dropped. For example, scope
     * "N00010002" with serial "N000100020003" gives N00010002, -N0001, N000100020003 and
     * -N00010002. The HashSet removes duplicates, and its iteration order leaves the output order
     * unspecified.
     */
    public static String createDepartmentFilterScope(String filterScope,String groupSerialNumber){
        String[] filterArr=(filterScope+","+groupSerialNumber).split(",");
        Set<String> filterSet=new HashSet<String>();
        for (String filter : filterArr) {
            if (!CollectionUtils.isEmpty(filter)&&(filter.startsWith("N0001")||filter.startsWith("-N0001"))) {
                filterSet.add(filter);
                // Everything up to and including the first N is cut off, so N00010002 and
                // -N00010002 both leave 00010002. With c = length / 4 whole blocks, prefixes of 4,
                // 8, ... up to 4(c-1) characters are added with -N in front. A one-block code such
                // as N0001 adds nothing. Characters beyond the whole blocks are ignored, so
                // 000100020 adds only -N0001.
                filter=filter.substring(filter.indexOf("N")+1,filter.length());
                int c=filter.length()/4;
                if (c>1) {
                    for (int i = 1; i < c; i++) {
                        String subFilter="-N"+filter.substring(0,i*4);
                        filterSet.add(subFilter);
                    }
                }

            }
        }
        return CollectionUtils.array2String(filterSet.toArray(new String[filterSet.size()]), ",");
    }


    /**
     * Follows the same steps as jsonToContact, but calls the Utils versions of the helper methods
     * instead of the CollectionUtils ones. As there, no node code is assigned. The installed
     * ternary yields the same boolean as isMobileClientUser.
     */
    public static ContactsEntity member2ContactEntity(ContactUpdateJson member) {
        ContactsEntity contact = null;
        if (member == null) {
            contact = null;
        } else {
            contact = new ContactsEntity();
            contact.companyID = member.getAssistantId();
            contact.companyName = member.getCompanyName();
            contact.contactId = member.getId();
            contact.departmentId = member.getGroupId();
			contact.easySortKey = PinYin.getAllPinYinFirstWord(member
                    .getName());
            String sortKey = PinYin.getAllPinyinStr(member.getName());
            contact.easySortKeyNum = Utils.sortKey2Num(sortKey);
            contact.email = member.getEmail();
            if (!Utils.isEmpty(sortKey))
                contact.firstWord = String.valueOf(sortKey.charAt(0))
                        .toUpperCase();
            String companyName = "";
            String groupFullName = Utils.returnNotNull(member.getGroupFullName());
            String groupName = groupFullName;
            if (!Utils.isEmpty(groupFullName)) {
                String[] groupArr = groupFullName.split(" |/");
                if (groupArr.length > 1) {
                    groupName = groupArr[groupArr.length - 1];
                    companyName = Utils.array2String(
                            Utils.copyof(groupArr,
                                    groupArr.length - 1), " ");
                }

            }
            contact.departmentName = groupName;
            contact.companyName = companyName;
            List<TelModel> tels = member.getTels();
            if (tels != null) {
                for (int i = 0; i < tels.size(); i++) {
                    TelModel tm = tels.get(i);
                    String num = tm.getTelNumber();
                    switch (tm.getType()) {
                        case 1:
                            contact.officePhone = num;
                            break;
                        case 2:
                            contact.mobile1 = num;
                            break;
                        case 4:
                            contact.homePhone = num;
                            break;
                        case 10:
                            contact.mobile2 = num;
                            break;
                        default:
                            break;
                    }
                }
            }
            contact.sex = member.getSex() + "";
            contact.serialNumber = member.getGroupSerialNumber();
            contact.powerLevel = member.getPowerLevel();
            contact.position = member.getDuty();
            contact.name = member.getName();
            contact.isOpen = member.isOpen();
            contact.isShow = (member.getValetSMS() == 0) ? true : false;
            contact.installed =member.isMobileClientUser() ? true : false;
        }
        return contact;
    }


    /**
     * Converts each model in order. A null list throws NullPointerException, and a null element
     * becomes a null entry.
     */
    public static List<MobileBehaviorStatEntity> MobileBehaviorStatModelList2MobileBehaviorStatEntityList(List<MobileBehaviorStatModel> modelList){
        List<MobileBehaviorStatEntity> entityList = new ArrayList<MobileBehaviorStatEntity>();
        for(MobileBehaviorStatModel model:modelList){
            MobileBehaviorStatEntity entity = MobileBehaviorStatModel2MobileBehaviorStatEntity(model);
            entityList.add(entity);
        }
        return entityList;
    }



    /**
     * Straight field copy with no defaults. The opposite direction is the entity-taking overload
     * of the same name, which returns a model.
     */
    public static MobileBehaviorStatEntity MobileBehaviorStatModel2MobileBehaviorStatEntity(MobileBehaviorStatModel model){
        MobileBehaviorStatEntity entity = null;
        if(model == null){ entity = null;}
        else{
            entity = new MobileBehaviorStatEntity();
            entity.setMobile(model.getMobile());
            entity.setCode(model.getCode());
            entity.setCodeDesc(model.getCodeDesc());
            entity.setAssistantId(model.getAssistantId());
            entity.setNodeCode(model.getNodeCode());
            entity.setCreateTime(model.getCreateTime());
            entity.setStartTime(model.getStartTime());
            entity.setEndTime(model.getEndTime());
            entity.setEdition(model.getEdition());
        }

        return entity;
    }


    /**
     * Returns null both for a null list and when any conversion throws; in the second case a
     * partly built list is discarded rather than returned.
     */
    public static List<MobileBehaviorStatModel> MobileBehaviorStatEntityList2MobileBehaviorStatModelList(List<MobileBehaviorStatEntity> entityList){
        List<MobileBehaviorStatModel> list = null;
        if(entityList == null){list = null;}
        else{
            try {
                list = new ArrayList<MobileBehaviorStatModel>();
                for(MobileBehaviorStatEntity entity : entityList){
                    // The entity argument makes Java resolve this call to the overload that
                    // returns a MobileBehaviorStatModel, despite the method name.
                    MobileBehaviorStatModel model = MobileBehaviorStatModel2MobileBehaviorStatEntity(entity);
                    list.add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
                list = null;
            }
        }
        return list;
    }


    /**
     * Despite its name, this turns an entity into a model. Java picks it over the model-to-entity
     * version by the parameter type.
     */
    public static MobileBehaviorStatModel MobileBehaviorStatModel2MobileBehaviorStatEntity(MobileBehaviorStatEntity entity){
        MobileBehaviorStatModel model = null;
        if(entity == null){model = null;}
        else{
            model = new MobileBehaviorStatModel();
            model.setMobile(entity.getMobile());
            model.setCode(entity.getCode());
            model.setCodeDesc(entity.getCodeDesc());
            model.setAssistantId(entity.getAssistantId());
            model.setNodeCode(entity.getNodeCode());
            model.setCreateTime(entity.getCreateTime());
            model.setStartTime(entity.getStartTime());
            model.setEndTime(entity.getEndTime());
            model.setEdition(entity.getEdition());
        }

        return model;
    }

    /**
     * Turns selected cluster members into a set of conference participants of mixed types. An item
     * with a member record becomes a ContactsModel. An item with no member record, a memberId of 0
     * and a phone known to the local cache becomes a NameNumberPair, and otherwise its bare phone
     * String. Items with no member record and a non-zero memberId are skipped. A null or empty
     * input gives null, and a null item throws NullPointerException.
     */
    public static HashSet<Serializable> ClusterSelectItemToConferenceSelectItem(
            List<ClusterMemberModel> cluserItems) {
        HashSet<Serializable> conferenceItems = null;
        if (Utils.collectionIsNullOrEmpty(cluserItems)) {
            conferenceItems = null;
        } else {
            conferenceItems = new HashSet<Serializable>();
            for (final ClusterMemberModel item : cluserItems) {
                if (item.getMember() != null) {
                    // This uses the single-record cluster converter, so the company id and open
                    // flag come from the cluster record rather than the member.
                    ContactsModel model = ClusterMemberModelToContactsModel(item);
                    conferenceItems.add(model);
                } else {
                    if (item.getMemberId() == 0) {

                        NameNumberPair namePair = LocalContactCache
                                .getNameNumberPair(item.getPhone());
                        if (namePair != null) {
                            conferenceItems.add(namePair);
                        } else {
                            String number = item.getPhone();
                            // Because the result is a HashSet, repeated phone strings collapse
                            // into one entry. For the model types, whether duplicates collapse
                            // depends on their equals and hashCode.
                            conferenceItems.add(number);
                        }
                    }
                }
            }
        }
        return conferenceItems;
    }
}
