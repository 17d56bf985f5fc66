<?php
// Stand-in for the dealer's server, which can't be had: answers the app's *.php requests from the
// JSON data file named by DEALER_DATA (a fresh copy of seed.json made by ./start).

$lock = fopen(getenv('DEALER_DATA'), 'r+');
flock($lock, LOCK_EX);
$db = json_decode(stream_get_contents($lock), true);
$name = basename(parse_url($_SERVER['REQUEST_URI'], PHP_URL_PATH), '.php');
$in = fn($key) => trim($_POST[$key] ?? '');

function reply($answer, $db = null) {
    global $lock;
    if ($db !== null) {
        ftruncate($lock, 0);
        rewind($lock);
        fwrite($lock, json_encode($db, JSON_PRETTY_PRINT));
    }
    header('Content-Type: application/json');
    exit(json_encode($answer));
}

function fail($msg) {
    reply(['status' => false, 'msg' => $msg]);
}

// The key of the first customer that matches, or a refusal with msg.
function customer($db, $match, $msg = 'Customer not found') {
    foreach ($db['customers'] as $k => $c)
        if ($match($c))
            return $k;
    fail($msg);
}

function byExpiry($customers) {
    usort($customers, fn($a, $b) => strcmp($a['expiry'], $b['expiry']));
    return $customers;
}

$me = $in('username');
$user = $db['users'][$me] ?? null;
$known = $user !== null && $user['password'] === $in('password');

if ($name === 'login') {
    if (!$known)
        $answer = ['status' => false, 'msg' => 'Invalid Username or Password'];
    elseif ($user['blocked'])
        $answer = ['status' => false, 'msg' => 'Blocked'];
    elseif (version_compare($in('app_version'), $db['min_app_version'], '<'))
        $answer = ['status' => false, 'msg' => 'Update Application'];
    else
        $answer = ['status' => true, 'usertype' => $user['usertype']];
    reply(['response' => $answer]);
}
if (!$known || $user['blocked'])
    fail('Invalid Username or Password');

$mine = array_filter($db['customers'], fn($c) => $c['dealer'] === $me);

switch ($name) {
    case 'balance':
        reply(['status' => true, 'response' => ['balance' => $user['balance']]]);

    case 'recharge':
        $amount = (float) $in('amount');
        $found = customer($db, fn($c) => $c['login'] === $in('acc_name') && strcasecmp($c['veh'], $in('vehicle')) === 0,
            'Account Name and Vehicle do not match');
        if ($amount <= 0 || $amount > $user['balance'])
            fail('Insufficient Balance');
        $db['users'][$me]['balance'] -= $amount;
        $db['customers'][$found]['balance'] += $amount;
        $db['customers'][$found]['lastpay'] = date('Y-m-d');
        $db['transactions'][] = ['dealer' => $me, 'user' => $in('acc_name'),
            'vehicle' => $db['customers'][$found]['veh'], 'amount' => $amount, 'entrytime' => date('Y-m-d H:i:s')];
        reply(['status' => true], $db);

    case 'last_transaction':
        $rows = array_reverse(array_filter($db['transactions'], fn($t) => $t['dealer'] === $me));
        usort($rows, fn($a, $b) => strcmp($b['entrytime'], $a['entrytime']));
        reply(['status' => true, 'response' => array_map(fn($t) => ['amount' => $t['amount'],
            'user' => $t['user'], 'vehicle' => $t['vehicle'], 'entrytime' => $t['entrytime']], $rows)]);

    case 'installation':
        $rows = [];
        foreach ($mine as $c)
            foreach ($c['installs'] as $i)
                $rows[] = ['ins_date' => $i['ins_date'], 'cust_name' => $c['name'], 'device_model' => $i['device_model'],
                    'cust_mob' => $c['mob'], 'cust_veh' => $c['veh'], 'dealer' => $me];
        reply(['status' => true, 'response' => $rows]);

    case 'renewal':
        reply(['status' => true, 'response' => array_map(fn($c) => ['veh' => $c['veh'], 'name' => $c['name'],
            'mob' => $c['mob'], 'plan' => $c['plan'], 'expiry' => $c['expiry']], byExpiry($mine))]);

    case 'dialer':
        if ($user['usertype'] !== 'agent')
            fail('Dialer is for agents');
        reply(['status' => true, 'response' => array_map(fn($c) => ['veh' => $c['veh'], 'name' => $c['name'],
            'distributor' => $c['dealer'], 'login' => $c['login'], 'plan' => $c['plan'], 'balance' => $c['balance'],
            'expiry' => $c['expiry'], 'lastpay' => $c['lastpay'], 'com1' => $c['comments'][0] ?? '',
            'com2' => $c['comments'][1] ?? '', 'com3' => $c['comments'][2] ?? '', 'mycarid' => $c['mycarid'],
            'usercode' => $c['usercode'], 'mob' => $c['mob'],
            'altmob' => [array_combine(['m1', 'm2', 'm3', 'm4', 'm5'], $c['altmob'])]], byExpiry($db['customers']))]);

    case 'addcomment':
        $comments = &$db['customers'][customer($db, fn($c) => $c['usercode'] === $in('usercode') && $c['login'] === $in('login'))]['comments'];
        $comments = array_slice(array_merge([$in('comment')], $comments), 0, 3);
        reply(['status' => true], $db);

    case 'addcomplaint':
        customer($db, fn($c) => $c['usercode'] === $in('usercode') && $c['mycarid'] === $in('mycarid'));
        $db['complaints'][] = ['usercode' => $in('usercode'), 'mycarid' => $in('mycarid'), 'mobileno' => $in('mobileno'),
            'problem' => $in('problem'), 'by' => $me, 'time' => date('Y-m-d H:i:s')];
        reply(['status' => true], $db);
}
http_response_code(404);
fail('Unknown request');
