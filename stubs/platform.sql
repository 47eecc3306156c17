-- Stand-in for the platform's PostgreSQL tables: exactly the tables and columns that the SDK's
-- given SQL reads (DBUtil, DBUtil2), with types that let that SQL run unchanged. The task table is
-- the one a rule's taskConfig.tablename names (tb_task_demo here), the region table the one for
-- taskConfig.regionVersion (2023 here).
CREATE TABLE tbdm_enumeratordomain (f_dicno BIGINT, f_level INTEGER, f_code VARCHAR(50));
CREATE TABLE tb_region_2023 (f_xzqdm VARCHAR(12), f_xzqmc VARCHAR(100));
CREATE TABLE tb_task_demo (f_id VARCHAR(64), f_bsm VARCHAR(64), f_xzqdmsys VARCHAR(12), f_status INTEGER, f_review_stage INTEGER);
CREATE TABLE tbtsk_user_audit_area (f_userid VARCHAR(32), f_taskid VARCHAR(64), f_regioncode VARCHAR(12));
CREATE TABLE uis_biz_userbiz (f_userid BIGINT, f_role INTEGER);
CREATE TABLE tbsys_user (f_userid BIGINT, f_phonemobile VARCHAR(20));
CREATE TABLE tbsys_user_area (f_userid BIGINT, f_regioncode VARCHAR(12), f_codestate INTEGER);
CREATE TABLE gzpt3_task (origin_id VARCHAR(64), remark TEXT);
CREATE TABLE tbsys_config (f_key VARCHAR(100), f_value TEXT);
CREATE TABLE tbtsk_flow_def (f_id BIGINT, f_name VARCHAR(100));
CREATE TABLE tbtsk_task_biz_flow (f_taskid VARCHAR(64), f_flowid BIGINT);
CREATE TABLE tbtsk_right_area (f_userid VARCHAR(32), f_taskid VARCHAR(64), f_xzqdm VARCHAR(12));
