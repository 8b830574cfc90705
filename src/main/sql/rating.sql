-- The rating database (assets/common_1_2.jar): one row a saved result; category is the level won (0-14), time in ms.
PRAGMA user_version = 2;
CREATE TABLE rating (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, category INTEGER NOT NULL, time INTEGER NOT NULL);
