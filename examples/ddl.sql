-- The table of the example runs. Column names are upper case: the importers look each schema
-- field up in the database metadata by exact name.
CREATE TABLE IF NOT EXISTS CUSTOMER (
  ID      DECIMAL(10)   NOT NULL,
  NAME    VARCHAR(50),
  AMOUNT  DECIMAL(12,2),
  BIRTH   DATE
);
