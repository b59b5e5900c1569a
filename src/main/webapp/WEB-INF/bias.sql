-- Database schema for PostgreSQL: every table, column and sequence that the code's SQL names.
-- Load it into the database the datasources of the ini file point at, e.g.
--   psql -h 127.0.0.1 -U postgres -d bias -v ON_ERROR_STOP=1 -f src/main/webapp/WEB-INF/bias.sql
-- It can be loaded again over an existing schema; it creates only what is missing.
--
-- Types follow how the code binds and reads the columns:
--   millisecond times written with PooledConnection.setLong and read with getLong are bigint;
--   text written through setBlob(byte[]) and read as a String (messbody) is text, as is a set
--   stored as comma-joined names (topicattrib); binary data (messextra, extra_info) is bytea;
--   0/1 flags bound with setInt and read with getInt/getBoolean are smallint.
-- Lengths are those the code cuts values to (checkField), otherwise a size of our choosing.
-- Application names are used as realm names and as resource names (cut to 16 elsewhere), so
-- they are at most 16 characters.

------------------------------------------------------------------------------------------------
-- Sequences (PooledConnection.GEN_ID(name) takes the next value)
------------------------------------------------------------------------------------------------

CREATE SEQUENCE IF NOT EXISTS gen_user_id;
CREATE SEQUENCE IF NOT EXISTS gen_group_id;
-- Resource ids share one key with the resources of protected topics and chat rooms, whose id is
-- the topic id (from gen_topicid). This sequence starts far above the topic ids so the two never
-- meet. The application's own resource takes the negated value.
CREATE SEQUENCE IF NOT EXISTS gen_res_id START WITH 1000000000;
CREATE SEQUENCE IF NOT EXISTS gen_topicid;
CREATE SEQUENCE IF NOT EXISTS gen_topicmessid;
CREATE SEQUENCE IF NOT EXISTS gen_personalmessid;
CREATE SEQUENCE IF NOT EXISTS gen_election_id;
-- Used by the add_product function below.
CREATE SEQUENCE IF NOT EXISTS gen_product_id;

------------------------------------------------------------------------------------------------
-- Datasource "logonservice": applications and their realms
------------------------------------------------------------------------------------------------

CREATE TABLE IF NOT EXISTS applications (
    app_name     VARCHAR(16)  NOT NULL PRIMARY KEY,
    app_desc     VARCHAR(128),
    app_url      VARCHAR(128),
    -- read with getBoolean; the insert does not set it
    app_ison     SMALLINT     NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS users (
    user_id      INTEGER      NOT NULL PRIMARY KEY,
    user_name    VARCHAR(64)  NOT NULL,
    userpassword VARCHAR(64),
    -- milliseconds; userend NULL or 0 = never ended, -1 = re-activated, > 0 = ended at
    userstart    BIGINT,
    userend      BIGINT,
    realm        VARCHAR(16)  NOT NULL,
    CONSTRAINT uq_users_name UNIQUE (realm, user_name)
);

CREATE TABLE IF NOT EXISTS groups (
    group_id     INTEGER      NOT NULL PRIMARY KEY,
    group_name   VARCHAR(16)  NOT NULL,
    group_desc   VARCHAR(32),
    realm        VARCHAR(16)  NOT NULL,
    CONSTRAINT uq_groups_name UNIQUE (realm, group_name)
);

-- The same table under the name used when the ini sets bias.schema.variant=ugroups.
CREATE TABLE IF NOT EXISTS ugroups (
    group_id     INTEGER      NOT NULL PRIMARY KEY,
    group_name   VARCHAR(16)  NOT NULL,
    group_desc   VARCHAR(32),
    realm        VARCHAR(16)  NOT NULL,
    CONSTRAINT uq_ugroups_name UNIQUE (realm, group_name)
);

CREATE TABLE IF NOT EXISTS user_groups (
    user_id      INTEGER      NOT NULL,
    group_id     INTEGER      NOT NULL,
    PRIMARY KEY (user_id, group_id)
);
CREATE INDEX IF NOT EXISTS ix_user_groups_group ON user_groups (group_id);

CREATE TABLE IF NOT EXISTS resources (
    -- negative for an application's own resource, the topic id for a protected topic or chat
    -- room, gen_res_id otherwise
    res_id       INTEGER      NOT NULL PRIMARY KEY,
    res_name     VARCHAR(16)  NOT NULL,
    res_desc     VARCHAR(32),
    realm        VARCHAR(16)  NOT NULL,
    CONSTRAINT uq_resources_name UNIQUE (realm, res_name)
);

-- A permission is first assigned as (res, group, 0, 0); assigning it again fails on the key and
-- the code ignores that. The flags are then updated and summed.
CREATE TABLE IF NOT EXISTS resource_groups (
    res_id       INTEGER      NOT NULL,
    group_id     INTEGER      NOT NULL,
    readable     SMALLINT     NOT NULL DEFAULT 0,
    writeable    SMALLINT     NOT NULL DEFAULT 0,
    PRIMARY KEY (res_id, group_id)
);
CREATE INDEX IF NOT EXISTS ix_resource_groups_group ON resource_groups (group_id);

-- User profile: name/value pairs, replaced as a whole on update.
CREATE TABLE IF NOT EXISTS userattrib (
    user_id      INTEGER      NOT NULL,
    attribname   VARCHAR(64)  NOT NULL,
    attribvalue  VARCHAR(1024)
);
CREATE INDEX IF NOT EXISTS ix_userattrib_user ON userattrib (user_id);
CREATE INDEX IF NOT EXISTS ix_userattrib_name_value ON userattrib (attribname, attribvalue);

-- Only ever deleted from by user id; nothing in the code writes it.
CREATE TABLE IF NOT EXISTS user_activity (
    user_id      INTEGER      NOT NULL
);
CREATE INDEX IF NOT EXISTS ix_user_activity_user ON user_activity (user_id);

-- Made by MigrateIBase on InterBase only; here for every database.
CREATE TABLE IF NOT EXISTS system_params (
    param_name   VARCHAR(32)  NOT NULL,
    param_value  VARCHAR(255)
);
INSERT INTO system_params (param_name, param_value)
    SELECT 'gen_dummy', '-1'
    WHERE NOT EXISTS (SELECT 1 FROM system_params WHERE param_name = 'gen_dummy');

------------------------------------------------------------------------------------------------
-- Datasource "logservice": application event log and user activity log
------------------------------------------------------------------------------------------------

CREATE TABLE IF NOT EXISTS applog (
    app_name     VARCHAR(16)  NOT NULL,
    -- milliseconds
    logtime      BIGINT       NOT NULL,
    -- '' for events of the application itself
    user_name    VARCHAR(64),
    category     VARCHAR(32),
    info         VARCHAR(256),
    -- level 0..3
    lv           INTEGER,
    -- stack trace bytes (setBytes / getBytes)
    extra_info   BYTEA
);
CREATE INDEX IF NOT EXISTS ix_applog_app_time ON applog (app_name, logtime);

------------------------------------------------------------------------------------------------
-- Datasource "messages": personal messages (MessagingServiceImpl)
------------------------------------------------------------------------------------------------

CREATE TABLE IF NOT EXISTS personalmessages (
    messid       INTEGER      NOT NULL PRIMARY KEY,
    appname      VARCHAR(16)  NOT NULL,
    -- recipient
    username     VARCHAR(64)  NOT NULL,
    senderid     VARCHAR(64),
    messheader   VARCHAR(255),
    messbody     TEXT,
    -- milliseconds
    messtime     BIGINT,
    -- selected but never inserted
    status       INTEGER      NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS ix_personalmessages_user ON personalmessages (appname, username, messtime);

------------------------------------------------------------------------------------------------
-- Datasource "messages": content streams (topics) and their items
------------------------------------------------------------------------------------------------

CREATE TABLE IF NOT EXISTS topics (
    topicid      INTEGER      NOT NULL PRIMARY KEY,
    appname      VARCHAR(16)  NOT NULL,
    topicname    VARCHAR(32)  NOT NULL,
    topicdesc    VARCHAR(255),
    -- cnt, lst, oms, cht, evt, faq, dic, prd or a type given by a form
    topictype    VARCHAR(16),
    -- the profile's key names joined by ',' (read with getString and split on ','); may be NULL
    topicattrib  TEXT,
    -- a second stream of the same name in one application fails here (StreamExistsException)
    CONSTRAINT uq_topics_name UNIQUE (appname, topicname)
);
CREATE INDEX IF NOT EXISTS ix_topics_app_type ON topics (appname, topictype);

CREATE TABLE IF NOT EXISTS topicmessages (
    messid       INTEGER      NOT NULL PRIMARY KEY,
    topicid      INTEGER      NOT NULL,
    -- owner's user name
    senderid     VARCHAR(64),
    -- milliseconds
    messtime     BIGINT,
    -- heading; dictionary word; event class name
    messheader   VARCHAR(255),
    -- the description: written as the bytes of a String, read back as a String
    messbody     TEXT,
    -- item data (files, event parameters)
    messextra    BYTEA,
    -- named only by SQL_COUNT_PRODUCTS; nothing writes them
    contid       INTEGER,
    appname      VARCHAR(16)
);
CREATE INDEX IF NOT EXISTS ix_topicmessages_topic_time ON topicmessages (topicid, messtime);
CREATE INDEX IF NOT EXISTS ix_topicmessages_topic_header ON topicmessages (topicid, messheader);

CREATE TABLE IF NOT EXISTS topicmessages_attrib (
    messid       INTEGER      NOT NULL,
    attrib_name  VARCHAR(16)  NOT NULL,
    attrib_value VARCHAR(127),
    PRIMARY KEY (messid, attrib_name)
);
CREATE INDEX IF NOT EXISTS ix_topicmessages_attrib_name_value ON topicmessages_attrib (attrib_name, attrib_value);

------------------------------------------------------------------------------------------------
-- Datasource "docsearch": full-text word index of content items
------------------------------------------------------------------------------------------------

CREATE TABLE IF NOT EXISTS documents (
    -- the content item id
    doc_id        INTEGER     NOT NULL,
    topic_id      INTEGER     NOT NULL,
    doc_indextime TIMESTAMP,
    PRIMARY KEY (doc_id, topic_id)
);

-- A word already indexed for a document fails on the key; the code skips it.
CREATE TABLE IF NOT EXISTS words (
    word          VARCHAR(20) NOT NULL,
    doc_id        INTEGER     NOT NULL,
    PRIMARY KEY (word, doc_id)
);
CREATE INDEX IF NOT EXISTS ix_words_doc ON words (doc_id);

------------------------------------------------------------------------------------------------
-- Elections (VotingService)
------------------------------------------------------------------------------------------------

CREATE TABLE IF NOT EXISTS elections (
    electionid    INTEGER      NOT NULL PRIMARY KEY,
    appname       VARCHAR(16)  NOT NULL,
    electionname  VARCHAR(64)  NOT NULL,
    title         VARCHAR(255),
    -- bound with setTimestamp
    timeopen      TIMESTAMP,
    timeclose     TIMESTAMP
);

-- The candidates of an election; the name identifies the candidate within its election.
CREATE TABLE IF NOT EXISTS election_candidates (
    electionid    INTEGER      NOT NULL,
    candname      VARCHAR(64)  NOT NULL,
    canddesc      VARCHAR(255),
    PRIMARY KEY (electionid, candname)
);

-- One vote per user and election, for one of its candidates.
CREATE TABLE IF NOT EXISTS election_votes (
    electionid    INTEGER      NOT NULL,
    voter         VARCHAR(64)  NOT NULL,
    candname      VARCHAR(64)  NOT NULL,
    PRIMARY KEY (electionid, voter),
    FOREIGN KEY (electionid, candname) REFERENCES election_candidates (electionid, candname)
);

------------------------------------------------------------------------------------------------
-- Product catalogue (ProductManagementService)
------------------------------------------------------------------------------------------------

CREATE TABLE IF NOT EXISTS products (
    productid     INTEGER      NOT NULL PRIMARY KEY,
    appname       VARCHAR(16)  NOT NULL,
    -- the application's own product code
    appproductid  VARCHAR(64),
    productname   VARCHAR(255),
    productprice  DOUBLE PRECISION
);
CREATE INDEX IF NOT EXISTS ix_products_app ON products (appname);

CREATE TABLE IF NOT EXISTS productattrib (
    productid     INTEGER      NOT NULL,
    product_attr  VARCHAR(64)  NOT NULL,
    product_value VARCHAR(255)
);
CREATE INDEX IF NOT EXISTS ix_productattrib_product ON productattrib (productid, product_attr);

-- Adds a product row and returns its new id. The code calls it as a selectable procedure:
--   SELECT productid FROM add_product(?, ?, ?, ?)
-- with (appname, appproductid, productname, productprice).
CREATE OR REPLACE FUNCTION add_product(p_appname VARCHAR, p_appproductid VARCHAR,
                                       p_productname VARCHAR, p_productprice DOUBLE PRECISION)
RETURNS TABLE (productid INTEGER)
LANGUAGE sql
AS $$
    INSERT INTO products (productid, appname, appproductid, productname, productprice)
    VALUES (nextval('gen_product_id'), p_appname, p_appproductid, p_productname, p_productprice)
    RETURNING products.productid;
$$;
