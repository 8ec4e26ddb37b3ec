-- Words added through DicCore.addNewWord; DicCore.toFile writes them out as word:pos:freq.
-- A word may be stored under several POS values, so word alone is not a key.
CREATE TABLE IF NOT EXISTS core (
    word    varchar(100) NOT NULL,
    pos     integer      NOT NULL,
    freq    integer      NOT NULL,
    addtime date
);
