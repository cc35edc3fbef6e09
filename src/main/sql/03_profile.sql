-- The user's own data, in the column order CompatibilityModule restores.
-- Bio parameters: 0 age, 1 weight (kg), 2 height (cm), 5 sex; a missing row is unset.
CREATE TABLE bioparams_val (id INTEGER PRIMARY KEY, value INTEGER);
CREATE TABLE bmi_verlauf (id INTEGER PRIMARY KEY AUTOINCREMENT, bmi REAL, age INTEGER, weight INTEGER, height INTEGER, result_id INTEGER, date TEXT);
-- Pill alarms: alarm_time "HH:MM"; day_of_week_mask bit 0 Sunday .. bit 6 Saturday.
CREATE TABLE schedule (alarm_id INTEGER PRIMARY KEY AUTOINCREMENT, alarm_time TEXT, potion TEXT, day_of_week_mask INTEGER, is_active INTEGER NOT NULL DEFAULT 1);
