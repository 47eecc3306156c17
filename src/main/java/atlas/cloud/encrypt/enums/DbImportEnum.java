package atlas.cloud.encrypt.enums;

public enum DbImportEnum {
	/** 空值 */
	NULL_VALUE,
	/** 不存在码表 */
	NOT_IN_DIC,
	/** 复查结束未处置 */
	REVIEW_END,
	/** 审核未通过或暂无审核信息 */
	CHECK_NOT_PASS,
	/** 检测结果不合格 */
	OUTCOME_FAIL,
	/** 其他errorMsg */
	OTHER_ERROR,
	/** 不存在网点 */
	NOT_EXIST_SPOT,
	/** 媒体文件存在 */
	MEDIA_EXIST
}
