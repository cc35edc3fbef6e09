-- Main menu: ids 1-12 in the icon order of MainMenuView.
CREATE TABLE menu (id INTEGER, title TEXT, locale TEXT);
INSERT INTO menu VALUES (1, 'Start', 'de');
INSERT INTO menu VALUES (2, 'Suchen', 'de');
INSERT INTO menu VALUES (3, 'Mein Profil', 'de');
INSERT INTO menu VALUES (4, 'Symptome', 'de');
INSERT INTO menu VALUES (5, 'Krankheiten', 'de');
INSERT INTO menu VALUES (6, 'Behandlung', 'de');
INSERT INTO menu VALUES (7, 'Fit & Aktiv', 'de');
INSERT INTO menu VALUES (8, 'Tests', 'de');
INSERT INTO menu VALUES (9, 'Erste Hilfe', 'de');
INSERT INTO menu VALUES (10, 'Videos', 'de');
INSERT INTO menu VALUES (11, 'SDK Service', 'de');
INSERT INTO menu VALUES (12, 'Arztsuche', 'de');

-- Bottom bar slots 0-3 of the menu items; -1 is not in the bar.
CREATE TABLE menu_val (id INTEGER PRIMARY KEY, barPosition INTEGER);
INSERT INTO menu_val VALUES (1, 0);
INSERT INTO menu_val VALUES (2, 1);
INSERT INTO menu_val VALUES (3, 2);
INSERT INTO menu_val VALUES (4, 3);
INSERT INTO menu_val VALUES (5, -1);
INSERT INTO menu_val VALUES (6, -1);
INSERT INTO menu_val VALUES (7, -1);
INSERT INTO menu_val VALUES (8, -1);
INSERT INTO menu_val VALUES (9, -1);
INSERT INTO menu_val VALUES (10, -1);
INSERT INTO menu_val VALUES (11, -1);
INSERT INTO menu_val VALUES (12, -1);
