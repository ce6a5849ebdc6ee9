-- Schema of assets/gpstats505.db: every table and column the app's queries read. No data: the app and its
-- tests insert their own rows. 8 KiB pages keep the empty file above the 100000 bytes under which
-- DatabaseHelper takes a copy for broken and copies it again.
PRAGMA page_size = 8192;
CREATE TABLE Races (
  _id INTEGER PRIMARY KEY,
  season INTEGER,
  nr INTEGER,
  gp_no INTEGER,
  country TEXT,
  country_en2 TEXT,
  circuit TEXT,
  length INTEGER,
  laps INTEGER,
  sprint INTEGER,
  date_start TEXT,
  date_end TEXT,
  time_zone TEXT,
  p1_start TEXT,
  p2_start TEXT,
  p3_start TEXT,
  q_start TEXT,
  r_start TEXT,
  p1_win TEXT,
  p2_win TEXT,
  p3_win TEXT,
  q_win TEXT,
  r_win TEXT,
  r_fast TEXT,
  f_time TEXT,
  web_id TEXT
);

CREATE TABLE Results (
  _id INTEGER PRIMARY KEY,
  id_race INTEGER,
  res_type INTEGER,
  driver TEXT,
  team TEXT,
  engine TEXT,
  team_f TEXT,
  pos TEXT,
  pos_i INTEGER,
  pos_dr INTEGER,
  grid INTEGER,
  time_ret TEXT,
  gap TEXT,
  laps INTEGER,
  points REAL,
  f_time TEXT
);

CREATE TABLE History (
  _id INTEGER PRIMARY KEY,
  season INTEGER,
  country TEXT,
  circuit TEXT,
  length INTEGER,
  hist_type INTEGER,
  driver TEXT,
  team TEXT,
  team_f TEXT,
  engine TEXT,
  shared INTEGER,
  shared_e INTEGER,
  grid INTEGER,
  time TEXT,
  id_res INTEGER
);

CREATE TABLE Drs (
  _id INTEGER PRIMARY KEY,
  name TEXT,
  surname TEXT,
  nation TEXT,
  national TEXT,
  team TEXT,
  cur_season INTEGER,
  season_no INTEGER,
  points REAL,
  points_prev REAL,
  pos_prev INTEGER,
  rik INTEGER,
  best_pos INTEGER,
  best_pos_gp INTEGER,
  best_pos_dr INTEGER,
  s_best_grid INTEGER,
  s_gp_no INTEGER,
  s_wins INTEGER,
  s_poles INTEGER,
  s_laps INTEGER,
  s_podiums INTEGER,
  gp_no TEXT,
  first_gp TEXT,
  wins INTEGER,
  poles INTEGER,
  laps INTEGER,
  podiums INTEGER,
  best_race INTEGER,
  best_grid INTEGER,
  champ_pos TEXT,
  born_date TEXT,
  die_date TEXT,
  die_year INTEGER,
  die_event TEXT,
  die_place TEXT,
  die_car TEXT,
  die_note TEXT,
  die_video TEXT,
  web_site TEXT,
  twitter TEXT
);

CREATE TABLE Drivers (
  _id INTEGER PRIMARY KEY,
  surname TEXT
);

CREATE TABLE Teams (
  _id INTEGER PRIMARY KEY,
  name TEXT,
  nation TEXT,
  dr1 TEXT,
  dr1_no INTEGER,
  points1 INTEGER,
  points1_prev INTEGER,
  dr2 TEXT,
  dr2_no INTEGER,
  points2 INTEGER,
  points2_prev INTEGER,
  points REAL,
  points_prev REAL,
  pos_prev INTEGER,
  best_pos INTEGER,
  best_pos_gp INTEGER,
  s_wins INTEGER,
  s_poles INTEGER,
  s_laps INTEGER,
  s_podiums INTEGER
);

CREATE TABLE News (
  _id INTEGER PRIMARY KEY,
  link TEXT,
  header TEXT,
  date TEXT,
  text TEXT,
  foto TEXT,
  fulltext TEXT,
  read INTEGER
);

CREATE TABLE OSea (
  _id INTEGER PRIMARY KEY,
  season INTEGER,
  gp_count INTEGER,
  win_d TEXT,
  win_c TEXT,
  pole_d TEXT,
  pole_c TEXT,
  note TEXT,
  note_c TEXT,
  note_d TEXT,
  note_t TEXT
);

CREATE TABLE OCal (
  _id INTEGER PRIMARY KEY,
  season INTEGER,
  nr INTEGER,
  country TEXT,
  date TEXT,
  driver TEXT,
  shared TEXT,
  team TEXT,
  pole TEXT,
  flap TEXT,
  note TEXT,
  note_imp TEXT,
  note_fat TEXT,
  driver_ch INTEGER,
  constr_ch INTEGER,
  ot_win INTEGER
);

CREATE TABLE OChamp (
  _id INTEGER PRIMARY KEY,
  season INTEGER,
  type INTEGER,
  pos INTEGER,
  driver TEXT,
  nation TEXT,
  teams TEXT,
  team_f TEXT,
  points REAL,
  wins INTEGER,
  poles INTEGER,
  flaps INTEGER,
  podiums INTEGER,
  ot_win INTEGER
);

CREATE TABLE ORes (
  _id INTEGER PRIMARY KEY,
  id_ocal INTEGER,
  season INTEGER,
  country TEXT,
  driver TEXT,
  shared_dr TEXT,
  team TEXT,
  engine TEXT,
  team_f TEXT,
  pos TEXT,
  pos_i INTEGER,
  grid INTEGER,
  time TEXT,
  laps INTEGER,
  points REAL,
  p_time TEXT,
  f_time2 TEXT
);

CREATE TABLE Models (
  _id INTEGER PRIMARY KEY,
  year INTEGER,
  model TEXT,
  engine TEXT,
  foto TEXT,
  gp INTEGER,
  wins INTEGER,
  poles INTEGER,
  laps INTEGER,
  podiums INTEGER,
  ot_fin INTEGER,
  f_row INTEGER
);

CREATE TABLE DStats (
  _id INTEGER PRIMARY KEY,
  type INTEGER,
  name TEXT,
  count INTEGER,
  country TEXT,
  note TEXT,
  id_res INTEGER,
  id_reso INTEGER
);

CREATE TABLE CStats (
  _id INTEGER PRIMARY KEY,
  type INTEGER,
  name TEXT,
  count INTEGER,
  country TEXT,
  note TEXT,
  id_res INTEGER,
  id_reso INTEGER
);

CREATE TABLE EStats (
  _id INTEGER PRIMARY KEY,
  type INTEGER,
  name TEXT,
  count INTEGER,
  country TEXT,
  note TEXT,
  id_res INTEGER,
  id_reso INTEGER
);
