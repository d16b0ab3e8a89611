CREATE TABLE IF NOT EXISTS farm_work (
    did VARCHAR(64) NOT NULL,
    jobStartTime DATETIME NOT NULL,
    jobEndTime DATETIME NOT NULL,
    jobWidth DOUBLE,
    jobType INT,
    jobEquipment INT,
    jobStartLat VARCHAR(32),
    jobStartLon VARCHAR(32),
    jobArea DOUBLE,
    avgDepth DOUBLE,
    effectiveJobArea DOUBLE,
    fixFlag INT NOT NULL DEFAULT 0,
    pushFlag INT NOT NULL DEFAULT 0,
    insertTime DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS farm_work_auto_split_info (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    did VARCHAR(64) NOT NULL,
    jobStartTime DATETIME,
    jobEndTime DATETIME,
    content TEXT,
    parentRowKey VARCHAR(128),
    updateTime DATETIME,
    status VARCHAR(4),
    errorInfo VARCHAR(255),
    isSplitData INT
);

CREATE TABLE IF NOT EXISTS farm_work_split (
    did VARCHAR(64) NOT NULL,
    jobStartTime DATETIME NOT NULL,
    jobEndTime DATETIME NOT NULL
);
