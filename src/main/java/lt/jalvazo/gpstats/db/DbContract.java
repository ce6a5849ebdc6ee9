package lt.jalvazo.gpstats.db;

import android.net.Uri;
import android.provider.BaseColumns;

import lt.jalvazo.gpstats.NewsUpdater;

public abstract class DbContract {
	
	/**
	 * Row cap appended to several StatsQueries strings; it is read once when StatsQueries
	 * initialises, so later changes do not reach strings already built.
	 */
	static String defaultLimit = "30";
	
	/**
	 * E.g. racesUri matches RISTA_ALL_RACES, and racesUri with id 5 appended matches
	 * RISTA_RACE_ID.
	 */
	public static final Uri racesUri = Uri.parse("content://" + DBProvider.Authority + "/Races");
	public static final Uri historyUri = Uri.parse("content://" + DBProvider.Authority + "/History");
	/**
	 * A query on this URI executes its selection argument as raw SQL instead of reading a table.
	 */
	public static final Uri historySumUri = Uri.parse("content://" + DBProvider.Authority + "/History_SUM");
	public static final Uri driversUri = Uri.parse("content://" + DBProvider.Authority + "/Drivers");
	public static final Uri drsUri = Uri.parse("content://" + DBProvider.Authority + "/Drs");
	public static final Uri resultsUri = Uri.parse("content://" + DBProvider.Authority + "/Results");
	public static final Uri teamsUri = Uri.parse("content://" + DBProvider.Authority + "/Teams");
	public static final Uri newsUri = Uri.parse("content://" + DBProvider.Authority + "/News");
	/**
	 * Field names differ from paths: seasonsUri is OSea, otherCalendarUri OCal,
	 * otherChampionshipUri OChamp and otherResultsUri ORes.
	 */
	public static final Uri seasonsUri = Uri.parse("content://" + DBProvider.Authority + "/OSea");
	public static final Uri otherCalendarUri = Uri.parse("content://" + DBProvider.Authority + "/OCal");
	public static final Uri otherChampionshipUri = Uri.parse("content://" + DBProvider.Authority + "/OChamp");
	public static final Uri otherResultsUri = Uri.parse("content://" + DBProvider.Authority + "/ORes");
	public static final Uri modelsUri = Uri.parse("content://" + DBProvider.Authority + "/Models");
	
	/**
	 * Implementing BaseColumns adds its _ID and _COUNT constants; the class otherwise holds only
	 * strings.
	 */
	public static abstract class HeadToHeadQueries implements BaseColumns {		
		
		/**
		 * A self-join pairs two rows of the same race and team, one with grid 1 and one with grid
		 * 2, and counts such races per team. The Results branch requires res_type 4 on both rows
		 * and labels its rows with SEASON_YEAR as a quoted literal. The ores branch counts per
		 * season after 1987. UNION drops identical rows, and only the top three by count
		 * descending, then season ascending, are kept.
		 */
		public static final String teamRivalryQuery =								
			" select count(h1._id) as count, '" + NewsUpdater.SEASON_YEAR + "' as season, h1.team from Results h1, Results h2 " +
					" where h1.id_race = h2.id_race " +
					" and h1.team = h2.team " +
					" and h1.grid = 1 " +
					" and h2.grid = 2 " +
					" and h1.res_type = 4 " +
					" and h2.res_type = 4 " +
				" group by h1.team " +
				" union " +
				" select count(h1._id) as count, h1.season, h1.team from ores h1, ores h2 " +
					" where h1.id_ocal = h2.id_ocal " +
					" and h1.team = h2.team " +
					" and h1.grid = 1 " +
					" and h2.grid = 2 " +
					" and h1.season > 1987 " +
					" and h2.season > 1987 " +
				" group by h1.season, h1.team " +					
				" order by 1 desc, 2  limit 3 ";
		
		/**
		 * Same shape as teamRivalryQuery with engine in place of team, so a change to one usually
		 * has to be made in the other as well.
		 */
		public static final String engineRivalryQuery =								
			" select count(h1._id) as count, '" + NewsUpdater.SEASON_YEAR + "' as season, h1.engine from Results h1, Results h2 " +
					" where h1.id_race = h2.id_race " +
					" and h1.engine = h2.engine " +
					" and h1.grid = 1 " +
					" and h2.grid = 2 " +
					" and h1.res_type = 4 " +
					" and h2.res_type = 4 " +
				" group by h1.engine " +
				" union " +
				" select count(h1._id) as count, h1.season, h1.engine from ores h1, ores h2 " +
					" where h1.id_ocal = h2.id_ocal " +
					" and h1.engine = h2.engine " +
					" and h1.grid = 1 " +
					" and h2.grid = 2 " +
					" and h1.season > 1987 " +
					" and h2.season > 1987 " +
				" group by h1.season, h1.engine " +					
				" order by 1 desc, 2  limit 3 ";
	}
		
	/**
	 * Each query returns name, count and _id, with extra columns such as nation, info, vc and note
	 * that vary by query. count is sum(count) per name, ranked descending, and ties are ordered by
	 * the smaller max(_id). A sum over no matching rows yields NULL rather than 0.
	 */
	public static abstract class StatsQueries implements BaseColumns {

		// 	driverStats, cstats, estats		
		public static final String driverStatsQuery = "select name, sum(count) as count, max(_id) as _id " +
			", (select nation from drs where drs.name = dstats.name) as nation " +			
			", (select sum(d.count) from dstats d where d.type = 12 and d.name = dstats.name and id_res > 0) as vc " +
			", (select sum(d.count) from dstats d where d.type = 11 and d.name = dstats.name) as info " +
			", (select sum(d.count) from dstats d where d.type = 11 and d.name = dstats.name and id_res > 0) as note " +
			" from dstats where type=? " +
			" group by name order by 2 desc, _id limit " + defaultLimit;
				
		/**
		 * The same ranking over cstats, capped at 15 rows. vc counts history rows with hist_type 2
		 * for the team in SEASON_YEAR, which is concatenated without quotes and so enters the SQL
		 * exactly as written.
		 */
		public static final String teamStatsQuery = "select name, sum(count) as count, max(_id) as _id" +
			", (select sum(c2.count) from cstats c2 where c2.type = 15 and c2.name = cstats.name) as info " +			
			", (select count(_id) from history where history.team = cstats.name and history.hist_type = 2 and history.season = " + NewsUpdater.SEASON_YEAR + ") as vc " +
			", (select sum(c2.count) from cstats c2 where c2.type = 15 and c2.name = cstats.name and c2.id_res > 0) as note " +
			" from cstats where type=? " +
			" group by name order by 2 desc, _id limit 15";
		
		/**
		 * Mirror of teamStatsQuery over estats, matched on history.engine and capped at 10 rows.
		 */
		public static final String engineStatsQuery = "select name, sum(count) as count, max(_id) as _id" +
			", (select sum(c2.count) from estats c2 where c2.type = 15 and c2.name = estats.name) as info " +
			", (select count(_id) from history where history.engine = estats.name and history.hist_type = 2 and history.season = " + NewsUpdater.SEASON_YEAR + ") as vc " +
			", (select sum(c2.count) from estats c2 where c2.type = 15 and c2.name = estats.name and c2.id_res > 0) as note " +
			" from estats where type=? " +
			" group by name order by 2 desc, _id limit 10";
		
		/**
		 * Has no placeholder and fixes type 4 itself. A row counts only if country is null or it
		 * has id_res or id_reso set; vc is read from drs.s_podiums.
		 */
		public static final String driverPodiumsQuery = "select name, sum(count) as count, max(_id) as _id " +
			", (select nation from drs where drs.name = dstats.name) as nation" +
			", max(note) as info " +
			", (select s_podiums from drs drs2 where drs2.name = dstats.name) as vc " +
			" from dstats where type=4 and (country is null or id_res is not null or id_reso is not null) " +
			" group by name order by 2 desc, _id limit " + defaultLimit;
		
		/**
		 * This query and the next three differ only in the drs column behind vc (s_wins, s_poles,
		 * s_laps, s_gp_no); info is the largest note per name.
		 */
		public static final String driverWinsQuery = "select name, sum(count) as count, max(_id) as _id " +
			", (select nation from drs where drs.name = dstats.name) as nation" +
			", max(note) as info " +
			", (select s_wins from drs drs2 where drs2.name = dstats.name) as vc " +
			" from dstats where type=? " +
			" group by name order by 2 desc, _id limit " + defaultLimit;
		
		public static final String driverPolesQuery = "select name, sum(count) as count, max(_id) as _id " +
			", (select nation from drs where drs.name = dstats.name) as nation" +
			", max(note) as info " +
			", (select s_poles from drs drs2 where drs2.name = dstats.name) as vc " +
			" from dstats where type=? " +
			" group by name order by 2 desc, _id limit " + defaultLimit;
		
		public static final String driverLapsQuery = "select name, sum(count) as count, max(_id) as _id " +
			", (select nation from drs where drs.name = dstats.name) as nation" +
			", max(note) as info " +
			", (select s_laps from drs drs2 where drs2.name = dstats.name) as vc " +
			" from dstats where type=? " +
			" group by name order by 2 desc, _id limit " + defaultLimit;
		
		public static final String driverGpCountQuery = "select name, sum(count) as count, max(_id) as _id " +
			", (select nation from drs where drs.name = dstats.name) as nation" +
			", max(note) as info " +
			", (select s_gp_no from drs drs2 where drs2.name = dstats.name) as vc " +
			" from dstats where type=? " +
			" group by name order by 2 desc, _id limit " + defaultLimit;
		
		/**
		 * vc counts results rows for the driver with res_type 5 and pos_i of 6 or less.
		 */
		public static final String driverTopSixQuery = "select name, sum(count) as count, max(_id) as _id " +
			", (select nation from drs where drs.name = dstats.name) as nation" +
			", max(note) as info " +
			", (select count(_id) from results r where r.driver = dstats.name and r.res_type = 5 and r.pos_i < 7) as vc " +
			" from dstats where type=? " +
			" group by name order by 2 desc, _id limit " + defaultLimit;	
		
		/**
		 * Groups by name and note, so a driver appears once for each note value. vc is s_gp_no
		 * only when the row's note and name form one of five hard-coded pairs, and NULL otherwise.
		 */
		public static final String constructorDriverGpQuery = "select name, sum(count) as count, max(_id) as _id, note " +
			", (select nation from drs where drs.name = dstats.name) as nation" +
			", max(note) as info " +
			", (select s_gp_no from drs drs2 where (dstats.note = 'Mercedes' and drs2.name = dstats.name and drs2.name = 'Lewis Hamilton') or (dstats.note = 'Ferrari' and drs2.name = dstats.name and drs2.name = 'Charles Leclerc') or (dstats.note = 'Haas' and drs2.name = dstats.name and drs2.name = 'Kevin Magnussen') or (dstats.note = 'McLaren' and drs2.name = dstats.name and drs2.name = 'Lando Norris') or (dstats.note = 'Red Bull' and drs2.name = dstats.name and drs2.name = 'Max Verstappen')) as vc " +
			" from dstats where type=? " +
			" group by name, note order by 2 desc, _id limit " + defaultLimit;
		
		/**
		 * Same as constructorDriverGpQuery with a different list of hard-coded pairs, where one
		 * note value may pair with several names, each of which then gets its own vc.
		 */
		public static final String constructorDriverRivalQuery = "select name, sum(count) as count, max(_id) as _id, note " +
				", (select nation from drs where drs.name = dstats.name) as nation" +
				", max(note) as info " +
				", (select s_gp_no from drs drs2 where (dstats.note = 'Mercedes' and drs2.name = dstats.name and drs2.name = 'Lewis Hamilton') or (dstats.note = 'Mercedes' and drs2.name = dstats.name and drs2.name = 'Lance Stroll') or (dstats.note = 'Ferrari' and drs2.name = dstats.name and drs2.name = 'Kevin Magnussen') or (dstats.note = 'Ferrari' and drs2.name = dstats.name and drs2.name = 'Charles Leclerc')or (dstats.note = 'Mercedes' and drs2.name = dstats.name and drs2.name = 'George Russell') ) as vc " +
				" from dstats where type=? " +
				" group by name, note order by 2 desc, _id limit " + defaultLimit;
	}
}
