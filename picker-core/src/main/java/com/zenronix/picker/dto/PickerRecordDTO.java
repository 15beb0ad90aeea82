/*
 * Holds one record's data as a serializable bean with twenty private fields, a plain getter and
 * setter for each, and value-based equals, hashCode and toString. Every field is a nullable
 * wrapper or reference, and no setter checks or changes its argument, so any mix of values,
 * including all nulls, can be stored. The three value methods read fields through the getters
 * rather than directly, so a subclass that overrides a getter also changes how instances compare,
 * hash and print. Equals and hashCode cover the same twenty fields in the same declaration order,
 * which keeps their contract intact as long as any new field is added to both.
 */
package com.zenronix.picker.dto;

import java.io.Serializable;
import java.util.Date;

public class PickerRecordDTO implements Serializable {

    /**
     * Fixed explicitly so that the serialized form does not depend on a value the runtime would
     * otherwise compute from the class shape; changing it makes previously serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 3387307462095260685L;

    /**
     * A wrapper type, so null means "not set" and is distinct from zero; equals and hashCode treat
     * two null ids as matching.
     */
    private Long id;
    private String busiCode;
    private String serviceCode;
    private String methodCode;
    private String indexName;
    private String docIdField;
    private String dynamicSql;
    private String conditionParam;
    private String mappingInfo;
    /**
     * The three Integer codes below accept any value or null; nothing in this class restricts them
     * to a range.
     */
    private Integer syncType;
    private Integer eventType;
    private Integer status;
    private String statusDesc;
    /**
     * Kept as a String, separate from the two Date fields after it; the three are set
     * independently, and nothing keeps them consistent or checks that the start bound is not after
     * the end bound.
     */
    private String startTime;
    private Date startTimeStart;
    private Date startTimeEnd;
    /**
     * Same arrangement as startTime: one String plus two independent Date fields, none checked
     * against the others.
     */
    private String finishTime;
    private Date finishTimeStart;
    private Date finishTimeEnd;
    /**
     * Stored exactly as given, with no parsing or validation in this class.
     */
    private String orderBy;

    public Long getId() {
        return id;
    }

    public String getBusiCode() {
        return busiCode;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getMethodCode() {
        return methodCode;
    }

    public String getIndexName() {
        return indexName;
    }

    public String getDocIdField() {
        return docIdField;
    }

    public String getDynamicSql() {
        return dynamicSql;
    }

    public String getConditionParam() {
        return conditionParam;
    }

    public String getMappingInfo() {
        return mappingInfo;
    }

    public Integer getSyncType() {
        return syncType;
    }

    public Integer getEventType() {
        return eventType;
    }

    public Integer getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Returns the stored Date reference itself, so a caller who mutates it changes this object's
     * state and its hash code too.
     */
    public Date getStartTimeStart() {
        return startTimeStart;
    }

    public Date getStartTimeEnd() {
        return startTimeEnd;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public Date getFinishTimeStart() {
        return finishTimeStart;
    }

    public Date getFinishTimeEnd() {
        return finishTimeEnd;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setBusiCode(final String busiCode) {
        this.busiCode = busiCode;
    }

    public void setServiceCode(final String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setMethodCode(final String methodCode) {
        this.methodCode = methodCode;
    }

    public void setIndexName(final String indexName) {
        this.indexName = indexName;
    }

    public void setDocIdField(final String docIdField) {
        this.docIdField = docIdField;
    }

    public void setDynamicSql(final String dynamicSql) {
        this.dynamicSql = dynamicSql;
    }

    public void setConditionParam(final String conditionParam) {
        this.conditionParam = conditionParam;
    }

    public void setMappingInfo(final String mappingInfo) {
        this.mappingInfo = mappingInfo;
    }

    public void setSyncType(final Integer syncType) {
        this.syncType = syncType;
    }

    public void setEventType(final Integer eventType) {
        this.eventType = eventType;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }

    public void setStatusDesc(final String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public void setStartTime(final String startTime) {
        this.startTime = startTime;
    }

    /**
     * Stores the caller's Date reference as is; later changes the caller makes to that Date show
     * through here.
     */
    public void setStartTimeStart(final Date startTimeStart) {
        this.startTimeStart = startTimeStart;
    }

    public void setStartTimeEnd(final Date startTimeEnd) {
        this.startTimeEnd = startTimeEnd;
    }

    public void setFinishTime(final String finishTime) {
        this.finishTime = finishTime;
    }

    public void setFinishTimeStart(final Date finishTimeStart) {
        this.finishTimeStart = finishTimeStart;
    }

    public void setFinishTimeEnd(final Date finishTimeEnd) {
        this.finishTimeEnd = finishTimeEnd;
    }

    public void setOrderBy(final String orderBy) {
        this.orderBy = orderBy;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false without a null dereference.
        if (!(o instanceof PickerRecordDTO)) return false;
        final PickerRecordDTO other = (PickerRecordDTO) o;
        // Asks the other object whether it accepts this one; a subclass that overrides canEqual to
        // reject the base type then fails here from both sides, keeping a.equals(b) and
        // b.equals(a) in agreement.
        if (!other.canEqual(this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Null-safe pattern repeated for every field: two nulls match, null against non-null
        // fails, and otherwise the field's own equals decides. For example, two instances with
        // null ids and all other fields equal are equal.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$busiCode = this.getBusiCode();
        final Object other$busiCode = other.getBusiCode();
        if (this$busiCode == null ? other$busiCode != null : !this$busiCode.equals(other$busiCode)) return false;
        final Object this$serviceCode = this.getServiceCode();
        final Object other$serviceCode = other.getServiceCode();
        if (this$serviceCode == null ? other$serviceCode != null : !this$serviceCode.equals(other$serviceCode))
            return false;
        final Object this$methodCode = this.getMethodCode();
        final Object other$methodCode = other.getMethodCode();
        if (this$methodCode == null ? other$methodCode != null : !this$methodCode.equals(other$methodCode))
            return false;
        final Object this$indexName = this.getIndexName();
        final Object other$indexName = other.getIndexName();
        if (this$indexName == null ? other$indexName != null : !this$indexName.equals(other$indexName)) return false;
        final Object this$docIdField = this.getDocIdField();
        final Object other$docIdField = other.getDocIdField();
        if (this$docIdField == null ? other$docIdField != null : !this$docIdField.equals(other$docIdField))
            return false;
        final Object this$dynamicSql = this.getDynamicSql();
        final Object other$dynamicSql = other.getDynamicSql();
        if (this$dynamicSql == null ? other$dynamicSql != null : !this$dynamicSql.equals(other$dynamicSql))
            return false;
        final Object this$conditionParam = this.getConditionParam();
        final Object other$conditionParam = other.getConditionParam();
        if (this$conditionParam == null ? other$conditionParam != null : !this$conditionParam.equals(other$conditionParam))
            return false;
        final Object this$mappingInfo = this.getMappingInfo();
        final Object other$mappingInfo = other.getMappingInfo();
        if (this$mappingInfo == null ? other$mappingInfo != null : !this$mappingInfo.equals(other$mappingInfo))
            return false;
        // Integer.equals compares numeric values, so two distinct Integer objects both holding 128
        // match here, though == would not guarantee it outside the small cached range.
        final Object this$syncType = this.getSyncType();
        final Object other$syncType = other.getSyncType();
        if (this$syncType == null ? other$syncType != null : !this$syncType.equals(other$syncType)) return false;
        final Object this$eventType = this.getEventType();
        final Object other$eventType = other.getEventType();
        if (this$eventType == null ? other$eventType != null : !this$eventType.equals(other$eventType)) return false;
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        final Object this$statusDesc = this.getStatusDesc();
        final Object other$statusDesc = other.getStatusDesc();
        if (this$statusDesc == null ? other$statusDesc != null : !this$statusDesc.equals(other$statusDesc))
            return false;
        final Object this$startTime = this.getStartTime();
        final Object other$startTime = other.getStartTime();
        if (this$startTime == null ? other$startTime != null : !this$startTime.equals(other$startTime)) return false;
        // Date.equals compares the millisecond time value, so two separate Date objects for the
        // same instant match.
        final Object this$startTimeStart = this.getStartTimeStart();
        final Object other$startTimeStart = other.getStartTimeStart();
        if (this$startTimeStart == null ? other$startTimeStart != null : !this$startTimeStart.equals(other$startTimeStart))
            return false;
        final Object this$startTimeEnd = this.getStartTimeEnd();
        final Object other$startTimeEnd = other.getStartTimeEnd();
        if (this$startTimeEnd == null ? other$startTimeEnd != null : !this$startTimeEnd.equals(other$startTimeEnd))
            return false;
        final Object this$finishTime = this.getFinishTime();
        final Object other$finishTime = other.getFinishTime();
        if (this$finishTime == null ? other$finishTime != null : !this$finishTime.equals(other$finishTime))
            return false;
        final Object this$finishTimeStart = this.getFinishTimeStart();
        final Object other$finishTimeStart = other.getFinishTimeStart();
        if (this$finishTimeStart == null ? other$finishTimeStart != null : !this$finishTimeStart.equals(other$finishTimeStart))
            return false;
        final Object this$finishTimeEnd = this.getFinishTimeEnd();
        final Object other$finishTimeEnd = other.getFinishTimeEnd();
        if (this$finishTimeEnd == null ? other$finishTimeEnd != null : !this$finishTimeEnd.equals(other$finishTimeEnd))
            return false;
        final Object this$orderBy = this.getOrderBy();
        final Object other$orderBy = other.getOrderBy();
        if (this$orderBy == null ? other$orderBy != null : !this$orderBy.equals(other$orderBy)) return false;
        // Reached only when all twenty fields have matched.
        return true;
    }

    /**
     * Subclasses that add state can override this to return true only for their own type, so base
     * and subclass instances never compare equal.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof PickerRecordDTO;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result * 59 plus that field's hash, and a null field contributes
        // 43. Tracing an instance whose id and busiCode are null: 1 * 59 + 43 = 102, then 102 * 59
        // + 43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        // Field order matters: swapping the values of two String fields generally changes the
        // result, because each earlier term is multiplied by 59 once more for every later field.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $busiCode = this.getBusiCode();
        result = result * PRIME + ($busiCode == null ? 43 : $busiCode.hashCode());
        final Object $serviceCode = this.getServiceCode();
        result = result * PRIME + ($serviceCode == null ? 43 : $serviceCode.hashCode());
        final Object $methodCode = this.getMethodCode();
        result = result * PRIME + ($methodCode == null ? 43 : $methodCode.hashCode());
        final Object $indexName = this.getIndexName();
        result = result * PRIME + ($indexName == null ? 43 : $indexName.hashCode());
        final Object $docIdField = this.getDocIdField();
        result = result * PRIME + ($docIdField == null ? 43 : $docIdField.hashCode());
        final Object $dynamicSql = this.getDynamicSql();
        result = result * PRIME + ($dynamicSql == null ? 43 : $dynamicSql.hashCode());
        final Object $conditionParam = this.getConditionParam();
        result = result * PRIME + ($conditionParam == null ? 43 : $conditionParam.hashCode());
        final Object $mappingInfo = this.getMappingInfo();
        result = result * PRIME + ($mappingInfo == null ? 43 : $mappingInfo.hashCode());
        final Object $syncType = this.getSyncType();
        result = result * PRIME + ($syncType == null ? 43 : $syncType.hashCode());
        final Object $eventType = this.getEventType();
        result = result * PRIME + ($eventType == null ? 43 : $eventType.hashCode());
        final Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        final Object $statusDesc = this.getStatusDesc();
        result = result * PRIME + ($statusDesc == null ? 43 : $statusDesc.hashCode());
        final Object $startTime = this.getStartTime();
        result = result * PRIME + ($startTime == null ? 43 : $startTime.hashCode());
        final Object $startTimeStart = this.getStartTimeStart();
        result = result * PRIME + ($startTimeStart == null ? 43 : $startTimeStart.hashCode());
        final Object $startTimeEnd = this.getStartTimeEnd();
        result = result * PRIME + ($startTimeEnd == null ? 43 : $startTimeEnd.hashCode());
        final Object $finishTime = this.getFinishTime();
        result = result * PRIME + ($finishTime == null ? 43 : $finishTime.hashCode());
        final Object $finishTimeStart = this.getFinishTimeStart();
        result = result * PRIME + ($finishTimeStart == null ? 43 : $finishTimeStart.hashCode());
        final Object $finishTimeEnd = this.getFinishTimeEnd();
        result = result * PRIME + ($finishTimeEnd == null ? 43 : $finishTimeEnd.hashCode());
        final Object $orderBy = this.getOrderBy();
        // With twenty rounds of multiplication the int overflows and wraps silently, so the result
        // can be negative; that is fine for hashing.
        result = result * PRIME + ($orderBy == null ? 43 : $orderBy.hashCode());
        // The hash depends on every mutable field, so changing any field after an instance is
        // placed in a hash-based set or map leaves it filed under its old hash and it can no
        // longer be found.
        return result;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order through its getter; null fields appear as
        // "null", Dates use Date.toString, and long strings such as dynamicSql and conditionParam
        // appear in full.
        return "PickerRecordDTO(id=" + this.getId() + ", busiCode=" + this.getBusiCode() + ", serviceCode=" + this.getServiceCode() + ", methodCode=" + this.getMethodCode() + ", indexName=" + this.getIndexName() + ", docIdField=" + this.getDocIdField() + ", dynamicSql=" + this.getDynamicSql() + ", conditionParam=" + this.getConditionParam() + ", mappingInfo=" + this.getMappingInfo() + ", syncType=" + this.getSyncType() + ", eventType=" + this.getEventType() + ", status=" + this.getStatus() + ", statusDesc=" + this.getStatusDesc() + ", startTime=" + this.getStartTime() + ", startTimeStart=" + this.getStartTimeStart() + ", startTimeEnd=" + this.getStartTimeEnd() + ", finishTime=" + this.getFinishTime() + ", finishTimeStart=" + this.getFinishTimeStart() + ", finishTimeEnd=" + this.getFinishTimeEnd() + ", orderBy=" + this.getOrderBy() + ")";
    }

}
