-- The table of the example runs. Column names are upper case: the importers look each schema
-- field up in the database metadata by exact name.
CREATE TABLE IF NOT EXISTS CUSTOMER (
  ID      DECIMAL(10)   NOT NULL,
  NAME    VARCHAR(50),
  AMOUNT  DECIMAL(12,2),
  BIRTH   DATE
);

-- The table of the import helper examples (import_helpers_config.xml).
CREATE TABLE IF NOT EXISTS HELPER_ITEM (
  LINENO  DECIMAL(10),
  BRANCH  VARCHAR(10),
  CODE    VARCHAR(20),
  NAME    VARCHAR(50),
  PRICE   DECIMAL(12,2),
  QTY     DECIMAL(10),
  TOTAL   DECIMAL(14,2),
  REF     VARCHAR(40),
  LABEL   VARCHAR(60),
  NOTE    VARCHAR(40)
);

-- The follow-up table of the export example EXP_CUSTOMER_FOLLOW (export_config.xml): after the
-- item, prog.TFSXCObserver runs the global TFSXC_OBSERVER statement, which adds a row here.
CREATE TABLE IF NOT EXISTS FUND_SUMMARY (
  AMCODE  VARCHAR(20),
  EFFDATE DATE,
  TOTAL   DECIMAL(14,2)
);

-- The table of the transfer plug-in examples (import_net_config.xml, export_net_config.xml).
CREATE TABLE IF NOT EXISTS NET_CUSTOMER (
  ID      DECIMAL(10)   NOT NULL,
  NAME    VARCHAR(50),
  AMOUNT  DECIMAL(12,2),
  BIRTH   DATE
);

-- The table of the import rules example (IMP_ORDER in import_config.xml): orders of CUSTOMER.
CREATE TABLE IF NOT EXISTS CUSTOMER_ORDER (
  ORDERNO  DECIMAL(10)   NOT NULL PRIMARY KEY,
  CUSTID   DECIMAL(10),
  STATUS   VARCHAR(2),
  AMOUNT   DECIMAL(12,2),
  CUSTNAME VARCHAR(50),
  BATCH    VARCHAR(20)
);
