-- Hourly O3 readings of station '2' from 2014-07-31 05:00 to 2014-08-01 05:00, which the
-- TimeUtil and DayUtil mains read (o3 = 100 + 2 * hour of day).
delete from monitoring_data_test where monitoring_id = '2';
insert into monitoring_data_test (uid, monitoring_id, o3, format_time, "time_24Int")
select row_number() over (order by t), '2', 100 + 2 * extract(hour from t), t, extract(hour from t)::integer
from generate_series(timestamp '2014-07-31 05:00', timestamp '2014-08-01 05:00', interval '1 hour') as t;
